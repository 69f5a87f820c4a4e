/*
 * Presents one revocation application for display, combining user, certificate-serial, template,
 * certificate-setting, application-state and business-system fields in one flat bean. It only
 * stores values: each field starts null, the license number is meant to be plaintext, the creation
 * time is preformatted text, and no getter or setter converts or checks anything.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

/**
 * 撤销申请详情展示对象（由RevokeApplyDTO复制，证件号已解密，时间为字符串）
 */
public class RevokeApplyVO {

    /**
     * The user id and name are independent of each other; the id is a boxed Long and stays null
     * until it is set.
     */
    private Long userId;

    private String userName;

    /**
     * The signing and encryption certificate serial numbers are separate fields, so either may be
     * null on its own.
     */
    private String signSn;

    private String encSn;

    private Integer userType;

    private Integer userStatus;

    private Integer licenseType;

    /**
     * Plaintext for display. DecryptUserInfo.getDecryptString produces it from the stored value
     * and returns null or empty input unchanged.
     */
    private String licenseNumber;

    /**
     * The template id, code, name and parameter text are four independent fields, with no check
     * that they describe the same template.
     */
    private Long tempId;

    private String tempNo;

    private String tempName;

    /**
     * Raw template parameter text. ExtensionAttr models the elements of its JSON array, and
     * parsing falls to whoever reads this bean.
     */
    private String tempParas;

    private String certDn;

    private String signAlg;

    private Integer privateKeyLength;

    private Integer certValidity;

    private String applyReason;

    /**
     * Three separate boxed codes describe the application: its type, its status and the revocation
     * reason. Unboxing any of them while unset throws a NullPointerException.
     */
    private Integer applyType;

    private Integer applyStatus;

    private Integer revokeReason;

    /**
     * 申请时间 yyyy-MM-dd HH:mm:ss
     */
    private String gmtCreate;

    /**
     * The business system is kept both as a flag and as a display name, and each is set
     * independently of the other.
     */
    private String systemFlag;

    private String systemName;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    public Integer getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public Long getTempId() {
        return tempId;
    }

    public void setTempId(Long tempId) {
        this.tempId = tempId;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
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

    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public Integer getApplyType() {
        return applyType;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    public Integer getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }

    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    /**
     * Text, so any comparison on it is a string comparison; with the fixed-width yyyy-MM-dd
     * HH:mm:ss layout, string order matches time order.
     */
    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }
}
