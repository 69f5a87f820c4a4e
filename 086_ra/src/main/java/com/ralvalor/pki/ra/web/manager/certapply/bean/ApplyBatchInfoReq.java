/*
 * Carries one batch certificate application: a single template, signature algorithm, key length
 * and validity that apply to every user listed in userIds, plus optional template parameters,
 * reason and base DN. Bean Validation constraints reject a blank tempNo, signAlg or userIds, and a
 * key length or validity below 1. A null Integer passes @Min, so those two may still arrive unset.
 * The getters and setters are plain field accessors with no checks of their own.
 */
package com.ralvalor.pki.ra.web.manager.certapply.bean;

import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.NotBlank;

/**
 * @Description: 请求 bean   批量申请
 */
public class ApplyBatchInfoReq {

    /**
     * 模板编号
     */
    @NotBlank
    private  String tempNo;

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

    /**
     * 拆分出来的职责属性 base-dn (用户id使用,表示拆分DN,base-dn|user-dn)
     */
    private String baseDn;


    /**
     * 用户id字符串拼接 (以逗号分隔)
     */
    @NotBlank
    private String userIds;


    /**
     * Returns the raw id string as received, with no splitting or parsing here, so an empty
     * segment such as "3,,5" is not rejected by this class.
     */
    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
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



    @Override
    public String toString() {
        // Prints every field, with unset ones shown as "null"; values are concatenated unescaped,
        // so a quote inside a value appears as is.
        return "ApplyBatchInfoReq{" +
                "tempNo='" + tempNo + '\'' +
                ", signAlg='" + signAlg + '\'' +
                ", privateKeyLength=" + privateKeyLength +
                ", certValidity=" + certValidity +
                ", tempParas='" + tempParas + '\'' +
                ", applyReason='" + applyReason + '\'' +
                ", baseDn='" + baseDn + '\'' +
                ", userIds='" + userIds + '\'' +
                '}';
    };



}
