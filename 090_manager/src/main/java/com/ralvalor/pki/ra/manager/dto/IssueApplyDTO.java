/*
 * A mutable holder that keeps, in one flat object, values about an apply record, its user, a
 * template and certificate settings such as key and signature algorithms, DN, key length and
 * validity. Every field is a wrapper type, a String or a Timestamp, with no defaults and no
 * checks, so each starts null and stays null until its setter runs. Beyond plain get/set pairs,
 * the only logic is a toString that renders most fields into a single string.
 */
package com.ralvalor.pki.ra.manager.dto;

import java.sql.Timestamp;

public class IssueApplyDTO {

    /**
     * Nullable wrapper ids: unboxing one while it is unset, for example assigning it to a long,
     * throws a NullPointerException.
     */
    private Long applyId;

    private Long userId;

    private String userName;

    /**
     * Integer codes whose meanings are not defined here; setters store any value they receive,
     * with no range check.
     */
    private Integer userType;

    private Integer userStatus;

    private Integer licenseType;

    private String licenseNumber;

    private Long tempId;

    private String tempNo;

    private String tempName;

    private String tempParas;

    private String keyAlg;

    private String certDn;

    private String signAlg;

    private Integer privateKeyLength;

    private Integer certValidity;

    private String applyReason;

    private Integer applyType;

    private Integer applyStatus;

    /**
     * java.sql.Timestamp is mutable, and the getter and setter pass the same reference through
     * with no copy, so changing the returned object changes the value held here.
     */
    private Timestamp gmtCreate;

    private String systemFlag;

    private Integer certPatterm;

    private String systemName;

    private String baseDn;

    /**
     * The field name starts with a capital letter, but JavaBeans introspection derives property
     * names from the accessors, so it sees this property as applyNo.
     */
    private String ApplyNo;

    private String userCA;


    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }


    public String getApplyNo() {
        return ApplyNo;
    }

    /**
     * The parameter applyNo and the field ApplyNo differ only by case, so this unqualified
     * assignment reaches the field without needing this.
     */
    public void setApplyNo(String applyNo) {
        ApplyNo = applyNo;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public Integer getCertPatterm() {
        return certPatterm;
    }

    public void setCertPatterm(Integer certPatterm) {
        this.certPatterm = certPatterm;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public Long getApplyId() {
        return applyId;
    }

    public void setApplyId(Long applyId) {
        this.applyId = applyId;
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

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    /**
     * Leaves every field null; no other constructor exists, so an instance is filled only through
     * its setters.
     */
    public IssueApplyDTO() {
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while numbers and the timestamp are not. For
        // example, an object with only applyId 7 and userName "x" set prints
        // IssueApplyDTO{applyId=7, userId=null, userName='x', userType=null, ...}. An unset String
        // therefore shows as 'null' in quotes, and an unset number shows as a bare null.
        return "IssueApplyDTO{" +
                "applyId=" + applyId +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", userType=" + userType +
                ", userStatus=" + userStatus +
                ", licenseType=" + licenseType +
                ", licenseNumber='" + licenseNumber + '\'' +
                ", tempId=" + tempId +
                ", tempNo='" + tempNo + '\'' +
                ", tempName='" + tempName + '\'' +
                ", tempParas='" + tempParas + '\'' +
                ", keyAlg='" + keyAlg + '\'' +
                ", certDn='" + certDn + '\'' +
                ", signAlg='" + signAlg + '\'' +
                ", privateKeyLength=" + privateKeyLength +
                ", certValidity=" + certValidity +
                ", applyReason='" + applyReason + '\'' +
                ", applyType=" + applyType +
                ", applyStatus=" + applyStatus +
                ", gmtCreate=" + gmtCreate +
                ", systemFlag='" + systemFlag + '\'' +
                ", certPatterm=" + certPatterm +
                ", systemName='" + systemName + '\'' +
                ", baseDn='" + baseDn + '\'' +
                ", ApplyNo='" + ApplyNo + '\'' +
                '}';
    }
}
