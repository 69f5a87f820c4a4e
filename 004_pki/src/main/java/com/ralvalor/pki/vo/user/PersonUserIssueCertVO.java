/*
 * Request to issue a personal user's dual certificates from a signing certificate request, with an
 * optional validity in years.
 */
package com.ralvalor.pki.vo.user;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 个人用户双证书签发：用户ID、签名证书申请书、有效期（年）
 */
public class PersonUserIssueCertVO {

    /** 用户ID */
    @NotNull
    private Long userId;

    /** 签名证书申请书 */
    @NotBlank
    private String p10;

    /** 有效期（年） */
    private Integer validity;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public Integer getValidity() {
        return validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }

    @Override
    public String toString() {
        // Prints the full request text.
        return "PersonUserIssueCertVO{" +
                "userId=" + userId + ", " +
                "p10=" + p10 + ", " +
                "validity=" + validity +
                '}';
    }
}
