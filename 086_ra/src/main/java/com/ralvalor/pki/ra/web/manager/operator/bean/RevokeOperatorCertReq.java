/*
 * Parameters for directly revoking an operator or access-entity certificate. When Bean Validation
 * runs, certDn must not be null, empty or whitespace only, and revokeType must be present and at
 * least 0. revokeReason is optional.
 */
package com.ralvalor.pki.ra.web.manager.operator.bean;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 直接撤销证书（操作员证书、接入实体证书）的请求参数
 */
public class RevokeOperatorCertReq {

    /**
     * 证书主体
     */
    @NotBlank
    private String certDn;

    /**
     * 撤销类型（撤销原因码）
     */
    @NotNull
    @Min(0)
    private Integer revokeType;

    /**
     * 撤销原因描述
     */
    private String revokeReason;

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Integer getRevokeType() {
        return revokeType;
    }

    public void setRevokeType(Integer revokeType) {
        this.revokeType = revokeType;
    }

    public String getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(String revokeReason) {
        this.revokeReason = revokeReason;
    }
}
