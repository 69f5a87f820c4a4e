/*
 * Holds a 12-byte nonce and a cipher text. Parsing reads the fixed-size nonce, then a
 * variable-length octet string from what the nonce left. Encoding emits the nonce, then the
 * cipher.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.OctetString;
import com.ralvalor.pki.oer.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * AesCcmCipherText ::= SEQUENCE {
 *     nonce OCTET STRING (SIZE(12)),
 *     ccmCipherText CipherText
 * }
 * </pre>
 */
public class AesCcmCipherText extends Sequence {

    private OctetString nonce;
    private CipherText cipher;

    public AesCcmCipherText() {
        super(false, false);
    }

    public static AesCcmCipherText getInstance(byte[] content) throws Exception {
        AesCcmCipherText aesCcmCipherText = new AesCcmCipherText();
        // Reads exactly 12 bytes for the nonce; the cipher text is then read from the bytes after
        // it, with no fixed size given.
        OctetString nonce = OctetString.getInstance(content, 12);
        OctetString cipher = OctetString.getInstance(nonce.getGoal());
        CipherText cipherText = new CipherText();
        cipherText.setString(cipher.getString());
        aesCcmCipherText.setNonce(nonce.getString());
        aesCcmCipherText.setCipher(cipherText);
        aesCcmCipherText.setGoal(cipher.getGoal());
        return aesCcmCipherText;
    }

    public OctetString getNonce() {
        return nonce;
    }

    public void setNonce(byte[] nonce) {
        // Always wraps the raw bytes in a new 12-byte OctetString, so getNonce returns a fresh
        // wrapper after each call.
        this.nonce = new OctetString(12);
        this.nonce.setString(nonce);
    }

    public CipherText getCipher() {
        return cipher;
    }

    public void setCipher(CipherText cipher) {
        this.cipher = cipher;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(nonce);
        values.add(cipher);
        return values;
    }
}
