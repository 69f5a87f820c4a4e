/*
 * Holds the details of a freeze request carried in CertApplyInfo: reason, revocation reason code,
 * status, subject DN, encryption and signing serial numbers, creation time, template name, number
 * and parameters, and userCA. Every field is a plain nullable property with no checks.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

public class FreezeApplyInfo {
    //申请理由
    private String applyReason;
    //撤销理由
    private Integer revokeReason;
    //申请状态
    private Integer applyStatus;
    //证书DN
    private String certDn;
    //加密证书序列号
    private String encSn;
    //创建时间
    private String gmtCreate;

    //签名证书序列号
    private String signSn;

    /**
     * The template name, number and parameter string match the fields of the same names in
     * IssueApplyInfo. No code here parses tempParas.
     */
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

    /**
     * The revocation reason is a raw Integer, even on this freeze record, and its codes are not
     * interpreted here.
     */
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

    /**
     * Creation time is kept as a String, so its format is whatever the producer wrote, and nothing
     * here parses or orders it.
     */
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
        // String fields are single-quoted but the two Integer fields are not. A null string
        // therefore prints as 'null', while a null number prints as bare null.
        return "FreezeApplyInfo{" +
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
