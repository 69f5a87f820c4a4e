/*
 * Decodes a symmetric ciphertext in one of two forms, chosen by a tag byte minus 0x80. Index 0
 * reads a length-prefixed `OctetString` and copies its bytes into a new `CipherText`. Index 1
 * delegates to `AesCcmCipherText.getInstance`. Any other index throws. Whichever branch runs, that
 * alternative's leftover bytes become this object's goal, and exactly one of the two fields is
 * non-null on a decoded instance. Only the AES-CCM constructor calls `addIndex(1)`.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.Choice;
import com.ralvalor.pki.oer.base.OctetString;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * SymmetricCipherText ::= CHOICE {
 *     sm4Ecb CipherText,
 *     aesCcm AesCcmCipherText,
 *     ...
 * }
 * </pre>
 */
public class SymmetricCipherText extends Choice {

    private CipherText sm4Ecb;
    private AesCcmCipherText aesCcm;

    public SymmetricCipherText(CipherText sm4Ecb) {
        this.sm4Ecb = sm4Ecb;
    }

    public SymmetricCipherText(AesCcmCipherText aesCcm) {
        addIndex(1);
        this.aesCcm = aesCcm;
    }

    public static SymmetricCipherText getInstance(byte[] content) throws Exception {
        // Read as unsigned, so the tags `0x80` and `0x81` become 128 and 129 before 0x80 is
        // subtracted.
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        byte[] subContent = new byte[content.length - 1];
        System.arraycopy(content, 1, subContent, 0, subContent.length);
        SymmetricCipherText symmetricCipherText;
        // A tag of `0x80` gives 0, which selects the SM4-ECB ciphertext.
        if (head.intValue() - 0x80 == 0) {
            // The SM4-ECB body is a plain length-prefixed octet string, so it is parsed
            // generically here and then copied into `CipherText` by value.
            OctetString cipher = OctetString.getInstance(subContent);
            CipherText sm4Ecb = new CipherText();
            sm4Ecb.setString(cipher.getString());
            symmetricCipherText = new SymmetricCipherText(sm4Ecb);
            symmetricCipherText.setGoal(cipher.getGoal());
        } else if (head.intValue() - 0x80 == 1) {
            AesCcmCipherText aesCcm = AesCcmCipherText.getInstance(subContent);
            symmetricCipherText = new SymmetricCipherText(aesCcm);
            symmetricCipherText.setGoal(aesCcm.getGoal());
        } else {
            throw new Exception("unsupported SymmetricCipherText type " + head.intValue());
        }
        return symmetricCipherText;
    }

    /**
     * Returns null when the AES-CCM alternative was decoded.
     */
    public CipherText getSm4Ecb() {
        return sm4Ecb;
    }

    /**
     * Returns null when the SM4-ECB alternative was decoded.
     */
    public AesCcmCipherText getAesCcm() {
        return aesCcm;
    }

    @Override
    public Vector getChoiceValues() {
        Vector values = new Vector();
        values.add(sm4Ecb);
        values.add(aesCcm);
        return values;
    }
}
