/*
 * Carries five string values from a soft-certificate operation: signSn, encSn, certName, encCert
 * and transId. It is a plain mutable bean with no validation or derived state. Callers fill it
 * through the constructor or the setters and read it back through the getters, so any field may be
 * null.
 */
package com.ralvalor.pki.ra.service.manager.operator;

public class ManagerSoftCertVO {
    private String signSn;
    private String encSn;
    private String certName;
    private String encCert;
    private String transId;

    public ManagerSoftCertVO() {
    }

    /**
     * All arguments are Strings in the order signSn, encSn, certName, encCert, transId, so
     * swapping two of them still compiles.
     */
    public ManagerSoftCertVO(String signSn, String encSn, String certName, String encCert, String transId) {
        this.signSn = signSn;
        this.encSn = encSn;
        this.certName = certName;
        this.encCert = encCert;
        this.transId = transId;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    public String getCertName() {
        return certName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    /**
     * Prints every field in full, encCert included, inside single quotes; a null field prints as
     * 'null', which looks the same as the literal string "null".
     */
    @Override
    public String toString() {
        return "ManagerSoftCertVO{" +
                "signSn='" + signSn + '\'' +
                ", encSn='" + encSn + '\'' +
                ", certName='" + certName + '\'' +
                ", encCert='" + encCert + '\'' +
                ", transId='" + transId + '\'' +
                '}';
    }
}
