/*
 * Gathers what is needed to issue a new certificate for one user: user id, template number,
 * subject DN, signature algorithm, key length and validity, plus optional template parameters and
 * reason. Validation requires tempNo, certDn and signAlg to be non-blank, and userId,
 * privateKeyLength and certValidity to be at least 1 when present. These are wrapper types and
 * @Min lets null through, so a request with no userId passes these checks.
 */
package com.ralvalor.pki.ra.web.manager.certapply.bean;

import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.NotBlank;

/**
 * Description:签发证书申请信息封装->IssueApplyReq
 *
 */
public class IssueApplyReq {

    /**
     * 用户编号
     */
    @Min(1)
    private Long userId;

    /**
     * 模板编号
     */
    @NotBlank
    private String tempNo;

    /**
     * dn
     */
    @NotBlank
    private String certDn;

    /**
     * 签名算法
     */
    @NotBlank
    private String signAlg;

    /**
     * 密钥长度
     */
    @Min(1)
    private Integer privateKeyLength;

    /**
     * 证书有效期
     */
    @Min(1)
    private Integer certValidity;

    /**
     * 模板参数
     */
    private String tempParas;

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

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }
}
