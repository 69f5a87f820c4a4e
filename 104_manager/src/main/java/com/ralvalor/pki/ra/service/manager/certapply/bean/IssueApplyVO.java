/*
 * Presents the full detail of one issuance application for display, gathering application, user,
 * template, certificate and business-system fields into one flat bean. It only holds copied
 * values: the license number is meant to be plaintext, the creation time is already text, and
 * every field stays null until it is set. Its getters and setters carry no logic, so the code that
 * fills the bean decides what goes into each field.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

/**
 * 签发申请详情展示对象（由IssueApplyDTO复制，证件号已解密，时间为字符串）
 */
public class IssueApplyVO {

    /**
     * The numeric key of the application, separate from the text application number below. Both
     * can be set, and this bean never derives one from the other.
     */
    private Long applyId;

    /**
     * 申请编号
     */
    private String applyNo;

    private Long userId;

    private String userName;

    private Integer userType;

    private Integer userStatus;

    private Integer licenseType;

    /**
     * Meant to hold plaintext. DecryptUserInfo.getDecryptString turns a stored value into that
     * form and leaves null or empty values unchanged.
     */
    private String licenseNumber;

    /**
     * The template appears three ways here, as a numeric id, a code and a name. Each is set
     * separately, with no check that they agree.
     */
    private Long tempId;

    private String tempNo;

    private String tempName;

    /**
     * Raw template parameter text. ExtensionAttr describes the elements of its JSON array, and
     * parsing is left to whoever reads this bean.
     */
    private String tempParas;

    /**
     * The key and signature algorithms are separate strings and the key length is a boxed Integer,
     * so any of them may be null on its own.
     */
    private String keyAlg;

    private String certDn;

    private String signAlg;

    private Integer privateKeyLength;

    private Integer certValidity;

    private String applyReason;

    /**
     * applyType and applyStatus are separate codes held as boxed Integers; unboxing one that was
     * never set throws a NullPointerException.
     */
    private Integer applyType;

    private Integer applyStatus;

    /**
     * 申请时间 yyyy-MM-dd HH:mm:ss
     */
    private String gmtCreate;

    /**
     * The business system appears both as a flag and as a display name, and the two are stored
     * independently.
     */
    private String systemFlag;

    /**
     * The getter and setter use this name as it stands, so a JSON or bean mapper sees the property
     * under this spelling.
     */
    private Integer certPatterm;

    private String systemName;

    /**
     * The base DN and the user CA are carried as plain text beside the full certificate DN, and
     * nothing here builds one from the others.
     */
    private String baseDn;

    private String userCA;

    public Long getApplyId() {
        return applyId;
    }

    public void setApplyId(Long applyId) {
        this.applyId = applyId;
    }

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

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

    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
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

    public Integer getCertPatterm() {
        return certPatterm;
    }

    public void setCertPatterm(Integer certPatterm) {
        this.certPatterm = certPatterm;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }
}
