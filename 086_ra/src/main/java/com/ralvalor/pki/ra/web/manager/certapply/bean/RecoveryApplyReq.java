/*
 * Requests recovery of a user's certificate by signing serial, template number and DN, with an
 * optional encryption serial and reason. userId is a primitive long with @Min(1), so an omitted id
 * defaults to 0 and fails validation, unlike the nullable ids in the freeze, revoke and update
 * beans.
 */
package com.ralvalor.pki.ra.web.manager.certapply.bean;

import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.NotBlank;

/**
 * Description:恢复证书申请信息封装->RecoveryApplyReq
 *
 */
public class RecoveryApplyReq {

    /**
     * 用户编号
     */
    @Min(1)
    private long userId;

    /**
     * 签名证书序列号
     */
    @NotBlank
    private String signSn;

    /**
     * 加密证书序列号
     */
    private String encSn;

    /**
     * 模板编号
     */
    @NotBlank
    private String tempNo;

    /**
     * 证书dn
     */
    @NotBlank
    private String certDn;

    /**
     * 申请原因
     */
    private String applyReason;

    /**
     * Returns 0 rather than null when the id was never set, so a missing id and a zero id look the
     * same without validation.
     */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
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

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }
}
