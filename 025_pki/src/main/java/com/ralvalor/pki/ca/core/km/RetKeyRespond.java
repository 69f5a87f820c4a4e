package com.ralvalor.pki.ca.core.km;

import java.security.PublicKey;

/**
 * 返回密钥
 */
public class RetKeyRespond {

    //PbulicKey
    private PublicKey publicKey;

    //private Key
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
