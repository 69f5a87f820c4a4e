/*
 * Mutable bean describing a revoke apply record. It pairs the request's applyReason and
 * revokeReason with applyStatus, certDn, encSn, signSn, gmtCreate, the three temp fields and
 * userCA. Setters store values as given and getters return them unchanged, with no validation, so
 * any of the eleven fields may be null. toString lists all eleven for logs.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

public class RevokeApplyInfo {
    private String applyReason;
    private Integer revokeReason;
    /**
     * An Integer, so null until set. Unboxing it into an int throws NullPointerException.
     */
    private Integer applyStatus;
    private String certDn;
    private String encSn;
    private String gmtCreate;
    private String signSn;
    private String tempName;
    private String tempNo;
    private String tempParas;
    private String userCA;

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

    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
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

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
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
        // String concatenation turns null into the text null. An untouched bean therefore prints
        // RevokeApplyInfo{applyReason='null', revokeReason=null, applyStatus=null, ...}, where
        // quoted fields show 'null' and Integer fields show bare null.
        return "RevokeApplyInfo{" +
                "applyReason='" + applyReason + '\'' +
                ", revokeReason=" + revokeReason +
                ", applyStatus=" + applyStatus +
                ", certDn='" + certDn + '\'' +
                ", encSn='" + encSn + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", signSn='" + signSn + '\'' +
                ", tempName='" + tempName + '\'' +
                ", tempNo='" + tempNo + '\'' +
                ", tempParas='" + tempParas + '\'' +
                ", userCA='" + userCA + '\'' +
                '}';
    }
}
