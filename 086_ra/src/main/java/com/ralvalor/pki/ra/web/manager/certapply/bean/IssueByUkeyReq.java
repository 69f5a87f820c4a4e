/*
 * Carries a base64 signing request string, which must be non-blank, plus an optional card number
 * with no validation.
 */
package com.ralvalor.pki.ra.web.manager.certapply.bean;

import org.hibernate.validator.constraints.NotBlank;

public class IssueByUkeyReq {

    /**
     * ukey卡号
     */
    private String cardNo;

    /**
     * 请求证书base64
     */
    @NotBlank
    private String signP10Str;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSignP10Str() {
        return signP10Str;
    }

    public void setSignP10Str(String signP10Str) {
        this.signP10Str = signP10Str;
    }
}
