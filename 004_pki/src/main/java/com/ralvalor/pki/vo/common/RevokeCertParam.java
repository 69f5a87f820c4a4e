/*
 * Carries a revocation request that identifies the certificate either by serial number or by card
 * type plus card number, with a reason code and note. No field carries a constraint, so choosing
 * and checking the identifying fields is left to the code that reads this object.
 */
package com.ralvalor.pki.vo.common;

/**
 * 证书吊销参数：按证书序列号或卡类型+卡号吊销
 */
public class RevokeCertParam {

    /** 证书序列号 */
    private String sn;

    /** 卡类型 */
    private String cardType;

    /** 卡号 */
    private String cardNo;

    /** 吊销原因 */
    private Integer reason;

    /** 吊销说明 */
    private String note;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public Integer getReason() {
        return reason;
    }

    public void setReason(Integer reason) {
        this.reason = reason;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
