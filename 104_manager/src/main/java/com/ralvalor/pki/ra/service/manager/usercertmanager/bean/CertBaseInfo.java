/*
 * Holds a certificate's base details as a plain mutable bean with unchecked accessors: issuer and
 * subject DN, validity dates, signature algorithm, serial, status, subject public key, template
 * name and number, and version. Dates, public key and version are kept as Strings, and certStatus
 * is a boxed Integer that may be null.
 */
package com.ralvalor.pki.ra.service.manager.usercertmanager.bean;

public class CertBaseInfo {
    /** 颁发者DN */
    private String issuerDn;

    /** 失效日期 */
    private String failureTime;

    /** 生效日期 */
    private String effectiveTime;

    /** 签名算法 */
    private String signAlg;

    /** 证书流水号 */
    private String certSn;

    /** 证书状态 */
    private Integer certStatus;

    /** 主题DN */
    private String subjectDn;

    /** 主题公钥 */
    private String subjectPublicKeyInfo;

    /** 模板名称 */
    private String tempName;

    /** 模板编号 */
    private String tempNo;

    /** 证书版本*/
    private String version;

    public String getIssuerDn() {
        return issuerDn;
    }

    public void setIssuerDn(String issuerDn) {
        this.issuerDn = issuerDn;
    }

    public String getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(String failureTime) {
        this.failureTime = failureTime;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    /**
     * Returns the boxed status, so a record with no status yields null, and unboxing it into an
     * int throws NullPointerException.
     */
    public Integer getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(Integer certStatus) {
        this.certStatus = certStatus;
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    /**
     * The public key is passed through as text exactly as set; no encoding is applied or checked
     * here.
     */
    public String getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public void setSubjectPublicKeyInfo(String subjectPublicKeyInfo) {
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    /**
     * Version is a String here, while RaSeverCertVO keeps version as an Integer.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // The signAlg field is printed under the label sigAlg, so log searches must use that key;
        // every String field, including the full public key, is printed in single quotes.
        return "CertBaseInfo{" +
                "issuerDn='" + issuerDn + '\'' +
                ", failureTime='" + failureTime + '\'' +
                ", effectiveTime='" + effectiveTime + '\'' +
                ", sigAlg='" + signAlg + '\'' +
                ", certSn='" + certSn + '\'' +
                ", certStatus=" + certStatus +
                ", subjectDn='" + subjectDn + '\'' +
                ", subjectPublicKeyInfo='" + subjectPublicKeyInfo + '\'' +
                ", tempName='" + tempName + '\'' +
                ", tempNo='" + tempNo + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
