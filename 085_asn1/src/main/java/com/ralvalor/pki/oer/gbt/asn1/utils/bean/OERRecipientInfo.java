/*
 * Holds one recipient's data for an encrypted message: a hash algorithm name, a recipient
 * identifier, a recipient type and an OEREciesEncryptedKey. Every field is a plain getter and
 * setter.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils.bean;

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
