/*
 * Serializable bean that holds the fields of a certificate call; ScmsRequest turns one instance
 * into JSON, Base64-encodes it and sends it to the issue, query or revoke endpoint. One instance
 * can serve all three calls in turn, with reason filled in only before revoking, as Demo does.
 */
package com.ralvalor.pki.scms.request;

import java.io.Serializable;

public class CertInfoRequest implements Serializable {

    /**
     * A fixed serialVersionUID keeps the stream identity of this class from changing when members
     * are added or reordered, so already serialized instances stay readable.
     */
    private static final long serialVersionUID = -93067034561908628L;

    /**
     * 模板编号
     */
    private String templateNo;
    /**
     * 证书类型
     */
    private Integer cardType;
    /**
     * 卡号
     */
    private String cardNo;
    /**
     * P10请求
     */
    private String p10;
    /**
     * 用户或者主机双码
     */
    private String doubleCode;
    /**
     * 证书序列号
     */
    private String sn;
    /**
     * 有效期
     */
    private Integer validity;
    /**
     * 密钥类型
     */
    private Integer keyType;
    /**
     * 透传参数
     */
    private String params;

    /**
     * 证书撤销原因
     */
    private Integer reason;


    /**
     * 备注
     */
    private String note;


    public String getTemplateNo() {
        return templateNo;
    }

    public void setTemplateNo(String templateNo) {
        this.templateNo = templateNo;
    }

    public Integer getCardType() {
        return cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getDoubleCode() {
        return doubleCode;
    }

    public void setDoubleCode(String doubleCode) {
        this.doubleCode = doubleCode;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getValidity() {
        return validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }

    public Integer getKeyType() {
        return keyType;
    }

    public void setKeyType(Integer keyType) {
        this.keyType = keyType;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public Integer getReason() {
        return reason;
    }

    /**
     * Left null for issuing and querying; Demo sets it to 1 only just before the revoke call, so
     * earlier calls on the same object do not carry it.
     */
    public void setReason(Integer reason) {
        this.reason = reason;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The text covers templateNo, cardType, cardNo, doubleCode, p10, validity, keyType and params;
     * sn, reason and note are left out, so a logged request does not show them.
     */
    @Override
    public String toString() {
        return "CertInfoRequest{" +
                "templateNo=" + templateNo +
                ", cardType='" + cardType + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", doubleCode=" + doubleCode +
                ", p10=" + p10 +
                ",validity=" + validity +
                ",keyType=" + keyType +
                ",params=" + params +
                '}';
    }


}
