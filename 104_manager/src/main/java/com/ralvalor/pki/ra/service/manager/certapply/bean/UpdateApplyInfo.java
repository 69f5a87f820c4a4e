/*
 * Mutable bean holding an update apply record. It combines request data (applyReason, certDn,
 * certValidity and the key-update switch) with applyStatus, keyAlg, privateKeyLength, signAlg,
 * encSn, signSn, the temp fields, gmtCreate, effectiveTime, failureTime, leftValidity and userCA.
 * Each of the eighteen fields is written and read through a plain accessor pair with no
 * validation. One field, isUpdateKey, is exposed by its accessors as the property updateKey, while
 * toString prints it under its field name.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

public class UpdateApplyInfo {
    private String applyReason;
    private Integer applyStatus;
    private String certDn;
    private Integer certValidity;
    /**
     * Both effectiveTime and failureTime stay Strings. Nothing here parses or compares them, so
     * the order of the two times is not checked.
     */
    private String effectiveTime;
    private String encSn;
    private String failureTime;
    private String gmtCreate;
    /**
     * The accessors are getUpdateKey and setUpdateKey, so JavaBeans introspection derives the
     * property name updateKey from them, not isUpdateKey. Renaming this field changes only the
     * toString label, while renaming the accessors changes the property name. The getter uses get
     * rather than is because the introspector accepts the is prefix only for a primitive boolean.
     */
    private Boolean isUpdateKey;
    private String keyAlg;
    /**
     * Stored as given. This class does not derive it from certValidity or the time fields, so
     * nothing here keeps those values consistent with it.
     */
    private Integer leftValidity;
    private Integer privateKeyLength;
    private String signAlg;
    private String signSn;
    private String tempName;
    private String tempNo;
    private String tempParas;
    private String userCA ;

    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public Integer getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    public String getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(String failureTime) {
        this.failureTime = failureTime;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Boolean getUpdateKey() {
        return isUpdateKey;
    }

    /**
     * Needs no this. qualifier because the parameter name updateKey differs from the field name
     * isUpdateKey, so nothing is shadowed.
     */
    public void setUpdateKey(Boolean updateKey) {
        isUpdateKey = updateKey;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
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

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    @Override
    public String toString() {
        // A bean with only the key switch set to true prints UpdateApplyInfo{applyReason='null',
        // applyStatus=null, ..., isUpdateKey=true, keyAlg='null', ...}. Quoted Strings show 'null'
        // when unset, and wrapper values show bare null.
        return "UpdateApplyInfo{" +
                "applyReason='" + applyReason + '\'' +
                ", applyStatus=" + applyStatus +
                ", certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                ", effectiveTime='" + effectiveTime + '\'' +
                ", encSn='" + encSn + '\'' +
                ", failureTime='" + failureTime + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", isUpdateKey=" + isUpdateKey +
                ", keyAlg='" + keyAlg + '\'' +
                ", leftValidity=" + leftValidity +
                ", privateKeyLength=" + privateKeyLength +
                ", signAlg='" + signAlg + '\'' +
                ", signSn='" + signSn + '\'' +
                ", tempName='" + tempName + '\'' +
                ", tempNo='" + tempNo + '\'' +
                ", tempParas='" + tempParas + '\'' +
                ", userCA='" + userCA + '\'' +
                '}';
    }
}
