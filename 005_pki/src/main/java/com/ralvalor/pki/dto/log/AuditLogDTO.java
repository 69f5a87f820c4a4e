/*
 * Plain holder for one row of a per-device statistics result: a card number, a certificate serial
 * number and a count.
 */
package com.ralvalor.pki.dto.log;

/**
 * 设备认证统计：卡号、证书序列号及认证次数
 */
public class AuditLogDTO {

    private String cardNo;

    private String sn;

    /**
     * Boxed, so it stays null until a count is set.
     */
    private Integer totle;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getTotle() {
        return totle;
    }

    public void setTotle(Integer totle) {
        this.totle = totle;
    }
}
