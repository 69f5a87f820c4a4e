/*
 * Represents one row of a user certificate listing, pairing the signature and encryption serial
 * numbers with the DN, status, validity figures, key length and algorithm. Every field is set and
 * read through plain accessors with no validation, and toString renders them all for logs.
 */
package com.ralvalor.pki.ra.service.manager.usercertmanager.bean;

public class UserCertInfo {
    // 证书主题
    private String certDn;
    // 证书状态
    private Integer certStatus;
    // 证书有效期
    private Integer certValidity;
    // 申请有效期
    private String effectiveTime;

    // 加密证书序号
    private String  encSn;
    // 证书失效截止时间
    private String failureTime;
    // 证书剩余有效期
    private Integer leftValidity;
    // 私钥长度
    private Integer privateKeyLength;
    // 签名算法
    private String signAlg;
    // 签名证书序号
    private String signSn;

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Integer getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(Integer certStatus) {
        this.certStatus = certStatus;
    }

    /**
     * certValidity and leftValidity are separate boxed values; nothing here derives one from the
     * other or from the time strings, so the code that fills the bean must keep them consistent.
     */
    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }
    /**
     * Returns the encryption certificate serial; each row carries it alongside signSn, so one
     * entry identifies both the encryption and the signature certificate.
     */
    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    public Integer getLeftValidity() {
        return leftValidity;
    }

    public void setLeftValidity(Integer leftValidity) {
        this.leftValidity = leftValidity;
    }

    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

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

    @Override
    public String toString() {
        // effectiveTime and failureTime are Strings but, unlike the other String fields, are
        // printed without quotes, so a null or empty time shows as null or as nothing after the
        // equals sign.
        return "UserCertInfo{" +
                "certDn='" + certDn + '\'' +
                ", certStatus=" + certStatus +
                ", certValidity=" + certValidity +
                ", effectiveTime=" + effectiveTime +
                ", encSn='" + encSn + '\'' +
                ", failureTime=" + failureTime +
                ", leftValidity=" + leftValidity +
                ", privateKeyLength=" + privateKeyLength +
                ", signAlg='" + signAlg + '\'' +
                ", signSn='" + signSn + '\'' +
                '}';
    }
}
