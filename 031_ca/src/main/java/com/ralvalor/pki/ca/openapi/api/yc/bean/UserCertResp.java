/*
 * Holds an issued signing certificate, encryption certificate and encryption private key as
 * strings, with plain getters and setters.
 */
package com.ralvalor.pki.ca.openapi.api.yc.bean;

public class UserCertResp {

    private String signCert;

    private String encCert;

    private String encPriKey;

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getEncPriKey() {
        return encPriKey;
    }

    public void setEncPriKey(String encPriKey) {
        this.encPriKey = encPriKey;
    }

    @Override
    public String toString() {
        // The text form includes all three values, the encryption private key among them.
        return "UserCertResp{" +
                "signCert='" + signCert + '\'' +
                ", encCert='" + encCert + '\'' +
                ", encPriKey='" + encPriKey + '\'' +
                '}';
    }
}
