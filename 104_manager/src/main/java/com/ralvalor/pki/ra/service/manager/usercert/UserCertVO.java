/*
 * Flattens one user certificate for display: ids of the certificate, user and template, the signSn
 * and encSn strings, key and validity settings, the validity window as text, and owning system
 * details. Ids and most numbers are primitives that read 0 when never set, while certPatterm and
 * certType are Integer and stay null, so callers must treat the two groups differently.
 */
package com.ralvalor.pki.ra.service.manager.usercert;

/**
 * 用户证书展示对象（由UserCertDTO复制，时间为字符串）
 */
public class UserCertVO {

    /**
     * Primitive long, so 0 stands for an id that was never copied in.
     */
    private long id;

    private long userId;

    /**
     * tempId and tempNo both refer to the template, in numeric and text form; nothing here keeps
     * them in step.
     */
    private long tempId;

    private String tempNo;

    private String certDn;

    /**
     * signSn and encSn are independent strings; one may be set while the other is null.
     */
    private String signSn;

    private String encSn;

    /**
     * A primitive int, so an unset type reads 0; DeviceUserInfo uses 3 for device users.
     */
    private int userType;

    /**
     * userName and tempName are display text carried beside userId and tempId; nothing ties them
     * to those ids here.
     */
    private String userName;

    private String tempName;

    /**
     * 证书状态，已过期时为2
     */
    private int certStatus;

    private String signAlg;

    /**
     * Plain int with no range check; it reads 0 if never set.
     */
    private int privateKeyLength;

    /**
     * certValidity and encKeyValidity are separate ints; no unit or relation between them is
     * enforced here.
     */
    private int certValidity;

    private int encKeyValidity;

    /**
     * 生效时间 yyyy-MM-dd HH:mm:ss
     */
    private String effectiveTime;

    /**
     * 失效时间 yyyy-MM-dd HH:mm:ss
     */
    private String failureTime;

    /**
     * 剩余有效天数
     */
    private int leftValidity;

    private String systemFlag;

    /**
     * Integer, unlike the int fields around it, so null marks a value that was never provided.
     */
    private Integer certPatterm;

    /**
     * Kept as an int rather than a boolean, so any integer is accepted.
     */
    private int isRecovery;

    private String systemName;

    /**
     * Plain text with no parsing here; it is passed through as given.
     */
    private String checkStrategy;

    /**
     * Integer like certPatterm, so it is null rather than 0 when unset.
     */
    private Integer certType;

    /**
     * 用户CA
     */
    private String userCA;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTempId() {
        return tempId;
    }

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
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

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public int getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(int certStatus) {
        this.certStatus = certStatus;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public int getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(int privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public int getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(int certValidity) {
        this.certValidity = certValidity;
    }

    public int getEncKeyValidity() {
        return encKeyValidity;
    }

    public void setEncKeyValidity(int encKeyValidity) {
        this.encKeyValidity = encKeyValidity;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    /**
     * effectiveTime and failureTime are text in the pattern noted on their fields, so they sort
     * correctly as strings but carry no time zone.
     */
    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(String failureTime) {
        this.failureTime = failureTime;
    }

    public int getLeftValidity() {
        return leftValidity;
    }

    /**
     * No range check: the setter keeps whatever count the caller computed, including 0 or a
     * negative number.
     */
    public void setLeftValidity(int leftValidity) {
        this.leftValidity = leftValidity;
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

    public int getIsRecovery() {
        return isRecovery;
    }

    public void setIsRecovery(int isRecovery) {
        this.isRecovery = isRecovery;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getCheckStrategy() {
        return checkStrategy;
    }

    public void setCheckStrategy(String checkStrategy) {
        this.checkStrategy = checkStrategy;
    }

    public Integer getCertType() {
        return certType;
    }

    public void setCertType(Integer certType) {
        this.certType = certType;
    }

    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }
}
