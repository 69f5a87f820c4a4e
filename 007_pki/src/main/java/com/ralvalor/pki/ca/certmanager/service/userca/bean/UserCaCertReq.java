/*
 * Carries the input for issuing a user root CA certificate: CA name, template id, subject DN,
 * validity period, optional key index and password, and a free-form params string. On validation,
 * name and DN must be non-blank, and template id and period must be non-null.
 */
package com.ralvalor.pki.ca.certmanager.service.userca.bean;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

/**
 * @描述： 生成用户根证书
 */
public class UserCaCertReq implements Serializable {
	private static final long serialVersionUID = 1L;

	@NotBlank
    private String userCaName;
    @NotNull
    private Integer templateId;
    @NotBlank
    private String subjectDn;
    @NotNull
    private Integer period;
    private Integer keyIndex;
    private String keyPwd;
    /**
     * No constraint or parsing applies to this field, so the string passes through exactly as
     * given.
     */
    private String params;

    public String getUserCaName() {
        return userCaName;
    }

    public void setUserCaName(String userCaName) {
        this.userCaName = userCaName;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    /**
     * Unboxes the same way as getTemplateId, so an unset period throws NullPointerException here.
     */
    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getKeyPwd() {
        return keyPwd;
    }

    public void setKeyPwd(String keyPwd) {
        this.keyPwd = keyPwd;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "UserCaCertReq{" +
                "userCaName='" + userCaName + '\'' +
                ", templateId=" + templateId +
                ", subjectDn='" + subjectDn + '\'' +
                ", period=" + period +
                ", keyIndex=" + keyIndex +
                ", keyPwd='" + keyPwd + '\'' +
                ", params='" + params + '\'' +
                '}';
    }
}
