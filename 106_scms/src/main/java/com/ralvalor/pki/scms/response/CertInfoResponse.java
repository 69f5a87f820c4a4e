/*
 * Plain holder for the fields a certificate call can answer with: doubleCode, a numeric status,
 * signCert, encCert and encPrivate. It has only accessors and a toString, with no checks or
 * conversion of values.
 */
package com.ralvalor.pki.scms.response;

public class CertInfoResponse {
    private String doubleCode;
    private Integer status;
    private String signCert;
    private String encCert;
    private String encPrivate;

    public String getDoubleCode() {
        return doubleCode;
    }

    public void setDoubleCode(String doubleCode) {
        this.doubleCode = doubleCode;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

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

    public String getEncPrivate() {
        return encPrivate;
    }

    public void setEncPrivate(String encPrivate) {
        this.encPrivate = encPrivate;
    }

    /**
     * doubleCode is not part of this text, while encPrivate is printed in full, so logging a
     * response writes that value out.
     */
    @Override
    public String toString() {
        return "CertInfoResponse{" +
                "status=" + status +
                ", signCert='" + signCert + '\'' +
                ", encCert='" + encCert + '\'' +
                ", encPrivate=" + encPrivate +
                '}';
    }
}
