/*
 * Carries an administrator certificate issue request: name, optional card number, PKCS#10 request
 * text and validity in years. name and p10 must be non-blank and validity non-null when bean
 * validation runs.
 */
package com.ralvalor.pki.vo.admin;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 管理员证书签发：管理员名称、卡号、证书申请书及有效期（年）
 */
public class IssueAdminCertVO {

    /** 管理员名称 */
    @NotBlank
    private String name;

    /** 管理员卡号 */
    private String cardNo;

    /** 证书申请书 */
    @NotBlank
    private String p10;

    /** 有效期（年） */
    @NotNull
    private Integer validity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    /**
     * Validity is a whole number of years.
     */
    public Integer getValidity() {
        return validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }
}
