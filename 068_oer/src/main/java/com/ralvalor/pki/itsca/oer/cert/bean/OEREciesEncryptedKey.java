package com.ralvalor.pki.itsca.oer.cert.bean;

/**
 * Display form of an EciesEncryptedKey: the curve name used for the key encryption.
 */
public class OEREciesEncryptedKey {

    /**
     * SGD_SM2、NIST_P_256 或 BRAINPOOL_P_256_R1
     */
    private String encryptType;

    public void setEncryptType(String encryptType) {
        this.encryptType = encryptType;
    }
}
