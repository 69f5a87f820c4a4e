/*
 * Mutable holder for a returned key: a public key plus the private key, kept both as
 * signed-and-enveloped data and as a plain PrivateKey. Each field starts null and changes only
 * through its setter.
 */
package com.ralvalor.pki.ca.core.km;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 返回密钥
 */
public class RetKeyRespond {

    //PbulicKey
    private PublicKey publicKey;

    //private Key
    private SignedAndEnvelopedData encryptedPrivateKey;

    /**
     * Plain counterpart of encryptedPrivateKey; nothing here keeps the two consistent.
     */
    private PrivateKey privateKey;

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

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }
}
