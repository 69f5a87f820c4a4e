package com.ralvalor.pki.vo.user;

/**
 * 证书查询、吊销请求：证书序列号，或卡类型+卡号
 */
public class RevokeCertVo {

    /** 签名证书序列号 */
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
