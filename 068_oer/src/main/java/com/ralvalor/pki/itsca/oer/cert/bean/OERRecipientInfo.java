/*
 * Describes one recipient of encrypted data: a hash algorithm name, a recipient id and type as
 * strings, and the OEREciesEncryptedKey in kek. Each field is an independent get/set pair with no
 * validation, and the class keeps Object's default toString.
 */
package com.ralvalor.pki.itsca.oer.cert.bean;

public class OERRecipientInfo {

    private String hashAlg;

    private String recipientId;

    private OEREciesEncryptedKey kek;

    private String recipientType;

    public String getRecipientType() {
        return recipientType;
    }

    public void setRecipientType(String recipientType) {
        this.recipientType = recipientType;
    }

    public String getHashAlg() {
        return hashAlg;
    }

    public void setHashAlg(String hashAlg) {
        this.hashAlg = hashAlg;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public OEREciesEncryptedKey getKek() {
        return kek;
    }

    public void setKek(OEREciesEncryptedKey kek) {
        this.kek = kek;
    }
}
