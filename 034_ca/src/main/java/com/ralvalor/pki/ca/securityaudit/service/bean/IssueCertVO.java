/*
 * Holds the inputs for issuing a certificate: a subject DN, a validity value, a certification
 * request and a public key, all as plain fields with accessors and a toString that prints each of
 * them.
 */
package com.ralvalor.pki.ca.securityaudit.service.bean;

public class IssueCertVO {

    /** 证书DN */
    private String certDn;

    /** 有效期 */
    private Long validity;

    /**申请书 */
    private String p10;

    /** 公钥 */
    private String subjectPublicKeyInfo;

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    /**
     * Validity is a boxed Long, so an unset value reads as null rather than 0.
     */
    public Long getValidity() {
        return validity;
    }

    public void setValidity(Long validity) {
        this.validity = validity;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public String getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public void setSubjectPublicKeyInfo(String subjectPublicKeyInfo) {
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
    }

    @Override
    public String toString() {
        return "IssueCertVO{" +
                "certDn='" + certDn + '\'' +
                ", validity=" + validity +
                ", p10='" + p10 + '\'' +
                ", subjectPublicKeyInfo='" + subjectPublicKeyInfo + '\'' +
                '}';
    }
}
