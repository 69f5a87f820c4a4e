/*
 * Holds the values of one update application as a plain mutable bean: the applying user, the
 * template, the certificate subject and key settings, the application state and its timestamps.
 * Every field is a wrapper or reference type, so each one stays null until its setter is called.
 * Nothing here validates, defaults or derives a value. Getters return exactly what the setters
 * stored, setters can be called in any order, and toString renders most of the state as one line
 * of text.
 */
package com.ralvalor.pki.ra.manager.dto;

import java.sql.Timestamp;

public class UpdateApplyDTO {
    /**
     * Wrapper types are used throughout instead of primitives, so an unset value (null) can be
     * told apart from zero or false. Code that reads these must null-check before unboxing; for
     * example, int t = getUserType() throws NullPointerException when userType was never set.
     */
    private Long applyId;
    private String applyNo;
    private Long userId;
    private String signSn;
    private String encSn;
    private String userName;
    private Integer userType;
    private Integer userStatus;
    private Integer licenseType;
    private String licenseNumber;
    private Long tempId;
    private String tempNo;
    private String tempName;
    private String tempParas;
    private String certDn;
    private String signAlg;
    private Integer privateKeyLength;
    private String keyAlg;
    private Integer certValidity;
    private String applyReason;
    private Integer applyType;
    private Integer applyStatus;
    /**
     * Timestamp is mutable and is stored and returned by reference, so a Timestamp passed to a
     * setter or taken from a getter is shared with this object; calling setTime on it elsewhere
     * changes this field too.
     */
    private Timestamp effectiveTime;
    private Timestamp failureTime;
    /**
     * The two Boolean flags are named isUpdateKey and isUpdateValidity, but their accessors are
     * getUpdateKey/setUpdateKey and getUpdateValidity/setUpdateValidity, so under JavaBeans naming
     * the properties are exposed as updateKey and updateValidity.
     */
    private Boolean isUpdateKey;
    private Timestamp gmtCreate;
    private Boolean isUpdateValidity;
    private String systemFlag;
    private Integer certPatterm;
    private String systemName;
    private String baseDn;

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

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    /**
     * getApplyId returns a Long, so compare ids with equals rather than ==. The == operator
     * compares references, and only small values that the Long cache shares happen to compare
     * equal that way.
     */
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

    public Timestamp getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(Timestamp effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public Timestamp getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(Timestamp failureTime) {
        this.failureTime = failureTime;
    }

    /**
     * Returns the wrapper itself, which may be null; write Boolean.TRUE.equals(getUpdateKey())
     * where null should count as false.
     */
    public Boolean getUpdateKey() {
        return isUpdateKey;
    }

    public void setUpdateKey(Boolean updateKey) {
        isUpdateKey = updateKey;
    }

    public Boolean getUpdateValidity() {
        return isUpdateValidity;
    }

    public void setUpdateValidity(Boolean updateValidity) {
        isUpdateValidity = updateValidity;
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

    public Integer getCertPatterm() {
        return certPatterm;
    }

    public void setCertPatterm(Integer certPatterm) {
        this.certPatterm = certPatterm;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, so a null field prints as the word null. String
        // fields are wrapped in single quotes, giving applyNo='null', while numbers, Booleans and
        // timestamps appear bare, as userId=null or applyId=42. Timestamps use Timestamp's
        // yyyy-mm-dd hh:mm:ss.fffffffff form. Fields are listed by hand in declaration order,
        // ending at certPatterm. systemName and baseDn do not appear in the output, and a new
        // field shows up here only if it is added explicitly.
        return "UpdateApplyDTO{" +
                "applyId=" + applyId +
                ", applyNo='" + applyNo + '\'' +
                ", userId=" + userId +
                ", signSn='" + signSn + '\'' +
                ", encSn='" + encSn + '\'' +
                ", userName='" + userName + '\'' +
                ", userType=" + userType +
                ", userStatus=" + userStatus +
                ", licenseType=" + licenseType +
                ", licenseNumber='" + licenseNumber + '\'' +
                ", tempId=" + tempId +
                ", tempNo='" + tempNo + '\'' +
                ", tempName='" + tempName + '\'' +
                ", tempParas='" + tempParas + '\'' +
                ", certDn='" + certDn + '\'' +
                ", signAlg='" + signAlg + '\'' +
                ", privateKeyLength=" + privateKeyLength +
                ", keyAlg='" + keyAlg + '\'' +
                ", certValidity=" + certValidity +
                ", applyReason='" + applyReason + '\'' +
                ", applyType=" + applyType +
                ", applyStatus=" + applyStatus +
                ", effectiveTime=" + effectiveTime +
                ", failureTime=" + failureTime +
                ", isUpdateKey=" + isUpdateKey +
                ", gmtCreate=" + gmtCreate +
                ", isUpdateValidity=" + isUpdateValidity +
                ", systemFlag='" + systemFlag + '\'' +
                ", certPatterm=" + certPatterm +
                '}';
    }
}
