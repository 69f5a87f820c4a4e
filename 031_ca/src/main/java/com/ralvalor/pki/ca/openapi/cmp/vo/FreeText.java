/*
 * JSON-mapped payload that an RA places in a CMP header's freeText. Under bean-based JSON binding
 * such as fastjson, the property names act as the JSON keys, so renaming a getter or setter
 * changes which key is read. Nested objects that are absent from the JSON stay null.
 */
package com.ralvalor.pki.ca.openapi.cmp.vo;

/**
 * CMP消息头freeText中RA携带的自定义信息（JSON）
 */
public class FreeText {

    /**
     * 申请用户类型（1-用户证书，2-操作员证书）
     */
    private int applyUserType;

    /**
     * RA服务签名证书序列号
     */
    private String raSignSn;

    /**
     * 被操作证书的签名证书序列号（更新、密钥恢复）
     */
    private String signSn;

    /**
     * 模板信息
     */
    private TempInfo tempInfo;

    /**
     * 撤销、冻结、解冻信息
     */
    private RevokeCertInfo revokeCertInfo;

    public int getApplyUserType() {
        return applyUserType;
    }

    /**
     * The field is an int, so a message without this key leaves 0, which is neither of the two
     * documented user types.
     */
    public void setApplyUserType(int applyUserType) {
        this.applyUserType = applyUserType;
    }

    public String getRaSignSn() {
        return raSignSn;
    }

    public void setRaSignSn(String raSignSn) {
        this.raSignSn = raSignSn;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public TempInfo getTempInfo() {
        return tempInfo;
    }

    /**
     * Stays null when the message carries no template, so readers must expect null.
     */
    public void setTempInfo(TempInfo tempInfo) {
        this.tempInfo = tempInfo;
    }

    public RevokeCertInfo getRevokeCertInfo() {
        return revokeCertInfo;
    }

    public void setRevokeCertInfo(RevokeCertInfo revokeCertInfo) {
        this.revokeCertInfo = revokeCertInfo;
    }
}
