/*
 * Pairs a PublicKey with a SignedAndEnvelopedData value in a mutable holder; both fields start
 * null, and the accessors read and write them directly with no checks.
 */
package com.ralvalor.pki.ra.core.pkcs7;

import java.security.PublicKey;

public class RetKeyRespond {

    private PublicKey publicKey;

    private SignedAndEnvelopedData encryptedPrivateKey;

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public SignedAndEnvelopedData getEncryptedPrivateKey() {
        return encryptedPrivateKey;
    }

    public void setEncryptedPrivateKey(SignedAndEnvelopedData encryptedPrivateKey) {
        this.encryptedPrivateKey = encryptedPrivateKey;
    }
}
