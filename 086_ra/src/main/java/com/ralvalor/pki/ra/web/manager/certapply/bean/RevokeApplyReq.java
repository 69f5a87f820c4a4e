/*
 * Requests revocation of a certificate named by its signing serial and template number, with an
 * optional user id, encryption serial, DN, reason code and free-text reason. Only signSn and
 * tempNo must be non-blank. revokeReason must be 0 or more if given, and a null code still passes.
 */
package com.ralvalor.pki.ra.web.manager.certapply.bean;

import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.NotBlank;

public class RevokeApplyReq {
    /**
     * 用户编号
     */
    private Long userId;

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
     * dn（自包含申请时传输）
     */
    private String certDn;

    /**
     * 吊销原因
     */
    @Min(0)
    private Integer revokeReason;

    /**
     * 申请原因
     */
    private String applyReason;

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

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    /**
     * certDn has no constraint here, so it may be null or blank; this class imposes no DN check.
     */
    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }
}
