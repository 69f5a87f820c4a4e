/*
 * Plain bean for the JSON carried in the freeText of a CMP header. It has no logic of its own:
 * JSON binding fills it through the setters, as CmpApiTest does with fastjson's parseObject before
 * reading tempInfo.tempNo and raSignSn. The nested TempInfo and RevokeCertInfo beans carry the
 * template choice and the revoke, freeze or unfreeze details for the operations that need them.
 */
package com.ralvalor.ca.vo;

/**
 * CMP消息头freeText中携带的自定义信息（JSON），CA据此找RA服务证书、模板和业务参数
 */
public class FreeText {
    /**
     * 申请用户类型（1-用户证书，2-管理员证书）
     */
    private int applyUserType;
    /**
     * RA服务签名证书序列号
     */
    private String raSignSn;
    /**
     * 被操作证书的签名证书序列号（更新、恢复）
     */
    private String signSn;
    /**
     * 模板信息
     */
    private TempInfo tempInfo;
    /**
     * 撤销/冻结/解冻信息
     */
    private RevokeCertInfo revokeCertInfo;
    /**
     * 密钥格式
     */
    private Integer keyFormat;

    public int getApplyUserType() {
        return applyUserType;
    }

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

    public void setTempInfo(TempInfo tempInfo) {
        this.tempInfo = tempInfo;
    }

    public RevokeCertInfo getRevokeCertInfo() {
        return revokeCertInfo;
    }

    public void setRevokeCertInfo(RevokeCertInfo revokeCertInfo) {
        this.revokeCertInfo = revokeCertInfo;
    }

    /**
     * keyFormat is an Integer, so it can stay null when absent; applyUserType is an int and reads
     * as 0 when it is never set.
     */
    public Integer getKeyFormat() {
        return keyFormat;
    }

    public void setKeyFormat(Integer keyFormat) {
        this.keyFormat = keyFormat;
    }
}
