/*
 * Describes a revoked key for notification: the serial number, subject, issuer, public key
 * algorithm code, private key size and the key's validity window. toString prints each of these
 * fields in a bracketed name=value form.
 */
package com.ralvalor.pki.ca.certmanager.service.task.bean;

import java.util.Date;

public class PubKeyRevokeNotifyVO {

    private String sn;
    private String subject;
    private String issuer;

    /**
     * Algorithm and size are boxed Integers, so they stay null until set.
     */
    private Integer publicKeyAlg;

    private Integer privateKeySize;

    /**
     * java.util.Date is mutable and is stored and returned by reference, so changing a Date
     * obtained from the getter also changes this bean; keyNotAfterTime behaves the same way.
     */
    private Date keyNotBeforeTime;

    private Date keyNotAfterTime;


    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public Integer getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(Integer publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public Integer getPrivateKeySize() {
        return privateKeySize;
    }

    public void setPrivateKeySize(Integer privateKeySize) {
        this.privateKeySize = privateKeySize;
    }

    public Date getKeyNotBeforeTime() {
        return keyNotBeforeTime;
    }

    public void setKeyNotBeforeTime(Date keyNotBeforeTime) {
        this.keyNotBeforeTime = keyNotBeforeTime;
    }

    public Date getKeyNotAfterTime() {
        return keyNotAfterTime;
    }

    public void setKeyNotAfterTime(Date keyNotAfterTime) {
        this.keyNotAfterTime = keyNotAfterTime;
    }

    /**
     * A null field prints as the text null, since string concatenation converts null that way.
     */
    @Override
    public String toString() {
        return "PubKeyRevokeNotifyVO [sn=" + sn + ", subject=" + subject + ", issuer=" + issuer + ", publicKeyAlg="
                + publicKeyAlg + ", privateKeySize=" + privateKeySize + ", keyNotBeforeTime=" + keyNotBeforeTime
                + ", keyNotAfterTime=" + keyNotAfterTime + "]";
    }
}
