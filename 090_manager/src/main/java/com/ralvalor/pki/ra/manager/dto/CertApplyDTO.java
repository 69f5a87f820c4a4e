/*
 * Carries the fields of one application record as plain mutable JavaBean properties with no logic
 * of its own. Each setter stores its argument unchanged and each getter hands back the stored
 * reference. Every field is an object type, so any of them may be null when left unset, and
 * nothing checks values, ranges or agreement between fields.
 */
package com.ralvalor.pki.ra.manager.dto;

import java.sql.Timestamp;

/**
 * 证书申请列表信息
 */
public class CertApplyDTO {

    private String applyNo;

    private String userName;

    /**
     * Boxed Integer, so an unset value stays null. Unboxing it, as in int t = dto.getUserType(),
     * then throws NullPointerException; the same holds for applyType and applyStatus.
     */
    private Integer userType;

    private String systemFlag;

    private Integer applyType;

    private String certDn;

    private String adminCertDn;

    private Integer applyStatus;

    private Timestamp gmtCreate;

    /**
     * Independent of id below: setting tempId leaves id untouched, so a caller that needs both
     * must set each one.
     */
    private Long tempId;

    /**
     * Kept as one raw String; this class does not split or parse it.
     */
    private String wildcards;

    /**
     * 申请id
     */
    private Long id;

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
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

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public Integer getApplyType() {
        return applyType;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getAdminCertDn() {
        return adminCertDn;
    }

    public void setAdminCertDn(String adminCertDn) {
        this.adminCertDn = adminCertDn;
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

    /**
     * Keeps the caller's Timestamp instance, and getGmtCreate returns that same object, so a later
     * setTime on either reference changes the value held here.
     */
    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Long getTempId() {
        return tempId;
    }

    public void setTempId(Long tempId) {
        this.tempId = tempId;
    }

    public String getWildcards() {
        return wildcards;
    }

    public void setWildcards(String wildcards) {
        this.wildcards = wildcards;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
