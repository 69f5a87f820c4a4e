/*
 * Carries the displayed fields of one issued certificate: version, subject and issuer names and
 * identifiers, validity bounds, signature algorithm, key usage and serial number. Each is read and
 * written through an unchecked getter and setter. Validity dates and key usage are kept as
 * Strings, so their format is whatever the code filling this bean writes.
 */
package com.ralvalor.pki.ra.service.manager.template;

/**
 * No toString is defined, so logging an instance prints only the class name and identity hash, not
 * its fields.
 */
public class RaSeverCertVO {
    // 证书版本
    private Integer version;
    // 主体DN
    private String certDn;
    // 合法起始日期
    private String effectiveTime;
    // 合法截止日期
    private String failureTime;
    // 签名算法
    private String signAlg;
    // 颁发者
    private String issuer;
    // 颁发者标识符
    private String issuerIdentifier;
    // 主体标识符
    private String subjectIdentifier;
    // 颁发者密钥标识
    private String issuerKeyIdentifier;
    // 主体密钥标识
    private String subjectKeyIdentifier;
    // 密钥用法
    private String keyUsage;
    private String certSn;

    public String getKeyUsage() {
        return keyUsage;
    }

    public void setKeyUsage(String keyUsage) {
        this.keyUsage = keyUsage;
    }

    public String getIssuerKeyIdentifier() {
        return issuerKeyIdentifier;
    }

    public void setIssuerKeyIdentifier(String issuerKeyIdentifier) {
        this.issuerKeyIdentifier = issuerKeyIdentifier;
    }

    public String getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }

    public void setSubjectKeyIdentifier(String subjectKeyIdentifier) {
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getIssuerIdentifier() {
        return issuerIdentifier;
    }

    public void setIssuerIdentifier(String issuerIdentifier) {
        this.issuerIdentifier = issuerIdentifier;
    }

    public String getSubjectIdentifier() {
        return subjectIdentifier;
    }

    public void setSubjectIdentifier(String subjectIdentifier) {
        this.subjectIdentifier = subjectIdentifier;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    /**
     * Version is an Integer here, unlike the String version in CertBaseInfo, so copying values
     * between the two needs a conversion and a null check.
     */
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    /**
     * Returns the start of validity as stored text; comparing it with getFailureTime by string
     * order only works if both use the same sortable format.
     */
    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(String failureTime) {
        this.failureTime = failureTime;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }
}
