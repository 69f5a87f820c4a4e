/*
 * Carries the input for renewing a user root CA certificate: a new subject DN and validity period,
 * an optional key index and key password, and the key-regeneration flag. The constraints on
 * subject DN and period apply only when a Bean Validation validator checks the object. The other
 * fields have no constraints and may be null.
 */
package com.ralvalor.pki.ca.certmanager.service.userca.bean;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新用户根CA
 *
 */
public class UpdateUserCaCertReq implements Serializable {
	private static final long serialVersionUID = 1L;

	@NotBlank
    private String subjectDn;
    @NotNull
    private Integer period;
    private Integer keyIndex;
    private String keyPwd;
    /**
     * 是否重新生成密钥
     */
    private Boolean updateKey;

    public String getSubjectDn() {
        return subjectDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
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

    public Boolean getUpdateKey() {
        return updateKey;
    }

    public void setUpdateKey(Boolean updateKey) {
        this.updateKey = updateKey;
    }

    @Override
    public String toString() {
        // The password is masked: a set keyPwd prints as '******' and a null one as null, so the
        // output never contains the password itself.
        return "UpdateUserCaCertReq{" +
                " subjectDn='" + subjectDn + '\'' +
                ", period=" + period +
                ", keyIndex=" + keyIndex +
                ", keyPwd=" + (keyPwd == null ? null : "'******'") +
                ", updateKey=" + updateKey +
                '}';
    }

}
