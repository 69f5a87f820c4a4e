/*
 * Request body for manager login, carrying the card number, the signature data and the certificate
 * serial. Each field is @NotBlank, so the controller's @Valid check rejects a missing or
 * whitespace-only value before login runs.
 */
package com.ralvalor.pki.ra.web.manager.login.bean;

import java.io.Serializable;

import org.hibernate.validator.constraints.NotBlank;

/**
 * @className AdminLoginReq
 */
public class AdminLoginReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotBlank
    public String cardNo;

    @NotBlank
    public String signData;

    @NotBlank
    public String sn;

    public AdminLoginReq() {

    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
