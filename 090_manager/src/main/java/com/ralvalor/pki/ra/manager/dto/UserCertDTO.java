/*
 * Holds one user certificate record, together with its template and user details, as a plain
 * mutable bean whose getters return exactly what the setters stored. The id, type, status, key
 * length and validity fields are primitives, so an unset one reads as 0 rather than null, while
 * certPatterm and certType are Integer and can be null. Nothing is validated or derived, and the
 * setters can be called in any order.
 */
package com.ralvalor.pki.ra.manager.dto;

import java.sql.Timestamp;

public class UserCertDTO {

    /**
     * Because id is a primitive long it cannot signal absence: a fresh instance reports getId() ==
     * 0, the same value a record with id 0 would report.
     */
    private long id ;

    private long userId ;

    private long tempId ;

    private String tempNo ;

    private String certDn ;

    private String signSn ;

    private String encSn ;

    /**
     * Passing a nullable Integer to setUserType, such as the value UpdateApplyDTO.getUserType
     * returns, unboxes it and throws NullPointerException when that value is null. The same holds
     * for every int and long setter in this class.
     */
    private int userType ;

    private String userName ;

    private String tempName;

    private int certStatus ;

    private String signAlg ;

    private int privateKeyLength ;

    private int certValidity ;

    private int encKeyValidity ;

    /**
     * Both timestamps are kept by reference, so after a set or a get the caller and this object
     * share the same mutable Timestamp.
     */
    private Timestamp effectiveTime ;

    private Timestamp failureTime ;

    private String systemFlag ;

    /**
     * Unlike the neighbouring int fields, this is an Integer, so null is a possible value and
     * getCertPatterm() must be null-checked before it is unboxed; certType below behaves the same
     * way.
     */
    private Integer certPatterm;

    /**
     * Stored as an int rather than a boolean and read through getIsRecovery, so under JavaBeans
     * naming the property is isRecovery. No range is enforced, so any int is accepted.
     */
    private int isRecovery;

    private String systemName;

    private String checkStrategy;

    private Integer certType;

    /**
     * 模板所属的用户CA
     */
    private String userCA;

    public Integer getCertType() {
        return certType;
    }

    public void setCertType(Integer certType) {
        this.certType = certType;
    }

    public String getCheckStrategy() {
        return checkStrategy;
    }

    public void setCheckStrategy(String checkStrategy) {
        this.checkStrategy = checkStrategy;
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

    public long getId() {
        return id;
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

    public void setId(long id) {
        this.id = id;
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

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public int getIsRecovery() {
        return isRecovery;
    }

    public void setIsRecovery(int isRecovery) {
        this.isRecovery = isRecovery;
    }

    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }
}
