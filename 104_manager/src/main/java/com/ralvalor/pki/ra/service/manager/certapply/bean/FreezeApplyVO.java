/*
 * Presents one freeze or unfreeze application for display, as a flat bean of copied values whose
 * fields all start as null. Nothing here converts or validates anything: the license number and
 * the creation time must already be in their display form before the setters are called.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

/**
 * 冻结/解冻申请详情展示对象（由FreezeApplyDTO复制，证件号已解密，时间为字符串）
 */
public class FreezeApplyVO {

    private Long userId;

    private String systemName;

    /**
     * The signing and encryption certificate serial numbers are kept in separate fields, so either
     * can be set without the other.
     */
    private String signSn;

    private String encSn;

    private String certDn;

    /**
     * Holds plaintext for display; a value taken straight from storage would still be ciphertext
     * if EncryptUserInfo encrypted it when it was saved.
     */
    private String licenseNumber;

    private String tempNo;

    private String signAlg;

    private Integer privateKeyLength;

    private Integer applyType;

    private String applyReason;

    /**
     * 申请时间 yyyy-MM-dd HH:mm:ss
     */
    private String gmtCreate;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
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

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public Integer getApplyType() {
        return applyType;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    /**
     * A String, so no parsing or time-zone handling happens here; whatever text the caller
     * formatted is shown as it is.
     */
    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
}
