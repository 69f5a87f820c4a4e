/*
 * Decodes a CHOICE of symmetric ciphertext in which only the first alternative, tag byte 0x80, is
 * supported. The bytes after the tag are read as an OctetString, copied into a new CipherText and
 * wrapped, and the octet string's leftover becomes goal. getChoiceValues returns a one-element
 * vector holding that CipherText.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Choice;
import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * SymmetricCipherText ::= CHOICE {
 *     sm4Ecb CipherText,
 *     ...
 * }
 * </pre>
 */
public class SymmetricCipherText extends Choice {

    private CipherText sm4Ecb;

    public SymmetricCipherText(CipherText sm4Ecb) {
        this.sm4Ecb = sm4Ecb;
    }

    public static SymmetricCipherText getInstance(byte[] content) throws Exception {
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        byte[] subContent = new byte[content.length - 1];
        System.arraycopy(content, 1, subContent, 0, subContent.length);
        SymmetricCipherText symmetricCipherText;
        // head minus 0x80 is 0 only for the byte 0x80; a byte of 0x00 gives -128 and falls into
        // the exception.
        if (head.intValue() - 0x80 == 0) {
            OctetString cipher = OctetString.getInstance(subContent);
            CipherText sm4Ecb = new CipherText();
            // The parsed bytes are moved into a CipherText, so the field holds that type for
            // encoding rather than a plain OctetString.
            sm4Ecb.setString(cipher.getString());
            symmetricCipherText = new SymmetricCipherText(sm4Ecb);
            symmetricCipherText.setGoal(cipher.getGoal());
        } else {
            throw new Exception("unsupported SymmetricCipherText type " + head.intValue());
        }
        return symmetricCipherText;
    }

    @Override
    public Vector getChoiceValues() {
        Vector values = new Vector();
        values.add(sm4Ecb);
        return values;
    }
}
