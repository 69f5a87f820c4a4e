/*
 * Holds the result of a certificate query: an Integer status plus the signing and encryption
 * certificates as strings. There is only the implicit no-argument constructor, so every field
 * stays null until its setter runs.
 */
package com.ralvalor.pki.vo.openapi;

public class QueryCertResp {

    /**
     * Integer rather than int, so a status that was never set is null, not zero.
     */
    private Integer status;
    private String signCert;
    private String encCert;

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

    @Override
    public String toString() {
        return "QueryCertResp{" +
                "status=" + status +
                ", signCert='" + signCert + '\'' +
                ", encCert='" + encCert + '\'' +
                '}';
    }
}
