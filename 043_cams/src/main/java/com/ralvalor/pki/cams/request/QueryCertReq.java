/*
 * Request parameters that identify a certificate either by serial number or by card type plus card
 * number. This class does not require any particular field to be filled, and RevokeCertReq extends
 * it.
 */
package com.ralvalor.pki.cams.request;

/**
 * 查询证书请求参数：签名证书序列号，或卡类型+卡号
 */
public class QueryCertReq {

    private String sn;

    private String cardType;

    private String cardNo;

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

    @Override
    public String toString() {
        return "QueryCertReq{sn='" + sn + "', cardType='" + cardType + "', cardNo='" + cardNo + "'}";
    }
}
