/*
 * Requests an update of an existing certificate. It names the current certificate by signing
 * serial, template and DN, supplies the algorithm, key length and validity to use, and carries
 * three flags that select whether the key, the certificate validity and the private-key validity
 * are updated. Validation requires non-blank signSn, tempNo, certDn and signAlg. It also requires
 * userId, privateKeyLength and certValidity to be at least 1 when they are non-null.
 */
package com.ralvalor.pki.ra.web.manager.certapply.bean;

import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.NotBlank;

public class UpdateApplyReq {
    /**
     * 用户编号
     */
    @Min(1)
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
     * 证书dn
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
     * 更新key
     */
    private boolean updateKey;

    /**
     * 更新证书有效期
     */
    private boolean updateValidity;

    /**
     * 更新私钥有效期
     */
    private boolean updatePrivateKeyValidity;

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

    /**
     * privateKeyLength and certValidity are validated even when updateKey or updateValidity is
     * false, so a request must still give values of at least 1 or leave them null.
     */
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

    /**
     * The three flags are primitive booleans, so a flag left out of the request is false rather
     * than null, and nothing here forces at least one of them to be true.
     */
    public boolean isUpdateKey() {
        return updateKey;
    }

    public void setUpdateKey(boolean updateKey) {
        this.updateKey = updateKey;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public boolean isUpdateValidity() {
        return updateValidity;
    }

    public void setUpdateValidity(boolean updateValidity) {
        this.updateValidity = updateValidity;
    }

    public boolean isUpdatePrivateKeyValidity() {
        return updatePrivateKeyValidity;
    }

    public void setUpdatePrivateKeyValidity(boolean updatePrivateKeyValidity) {
        this.updatePrivateKeyValidity = updatePrivateKeyValidity;
    }
}
