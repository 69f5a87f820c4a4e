/*
 * Request to issue a certificate to a user of either type. The caller either supplies a request in
 * p10 or asks the system to generate a key with alg, alongside the validity in years.
 */
package com.ralvalor.pki.vo.user;

import javax.validation.constraints.NotNull;

/**
 * 用户证书签发：用户类型及ID、签发方式、证书申请书（或系统产生密钥的算法）、有效期（年）
 */
public class IssueCertVO {

    /** 用户类型，1-个人用户；2-设备用户 */
    @NotNull
    private Integer userType;

    /** 用户ID */
    @NotNull
    private Long userId;

    /** 签发方式 */
    @NotNull
    private Integer issueType;

    /** 证书申请书 */
    private String p10;

    /** 系统产生密钥时的算法 */
    private Integer alg;

    /** 有效期（年） */
    private Integer validity;

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getIssueType() {
        return issueType;
    }

    public void setIssueType(Integer issueType) {
        this.issueType = issueType;
    }

    public String getP10() {
        return p10;
    }

    /**
     * p10 and alg have no constraints, so both may be null; the issueType value is what decides
     * which one is needed.
     */
    public void setP10(String p10) {
        this.p10 = p10;
    }

    public Integer getAlg() {
        return alg;
    }

    public void setAlg(Integer alg) {
        this.alg = alg;
    }

    public Integer getValidity() {
        return validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }

    @Override
    public String toString() {
        // Prints every field, including the full request text.
        return "IssueCertVO{" +
                "userType=" + userType + ", " +
                "userId=" + userId + ", " +
                "issueType=" + issueType + ", " +
                "p10=" + p10 + ", " +
                "alg=" + alg + ", " +
                "validity=" + validity +
                '}';
    }
}
