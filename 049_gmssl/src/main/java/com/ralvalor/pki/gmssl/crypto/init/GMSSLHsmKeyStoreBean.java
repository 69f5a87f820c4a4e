/*
 * Holds the keys read from the HSM-server key store for one index, plus the store password. The
 * keys are either an asymmetric private and public key pair or a single symmetric key.
 */
package com.ralvalor.pki.gmssl.crypto.init;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 密钥服务密钥库中某一索引的密钥：非对称密钥（私钥与由其推出的公钥）或对称密钥，以及密钥口令
 */
public class GMSSLHsmKeyStoreBean {

    private PrivateKey privateKey;

    private PublicKey publicKey;

    private Key secretKey;

    private String pwd;

    /**
     * Constructors are package-private, so only code in this package, such as
     * GMSSLHsmKeyStoreUtils, builds instances. This asymmetric form leaves secretKey null.
     */
    GMSSLHsmKeyStoreBean(PrivateKey privateKey, PublicKey publicKey, String pwd) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.pwd = pwd;
    }

    /**
     * In the symmetric form, privateKey and publicKey stay null.
     */
    GMSSLHsmKeyStoreBean(Key secretKey, String pwd) {
        this.secretKey = secretKey;
        this.pwd = pwd;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public Key getSecretKey() {
        return secretKey;
    }

    public String getPwd() {
        return pwd;
    }
}
