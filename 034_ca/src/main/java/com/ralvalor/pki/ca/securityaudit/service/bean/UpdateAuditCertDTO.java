/*
 * Carries a request to update the certificate named by sn, with possible new DN, validity, request
 * and public key values plus three Boolean flags for which of those parts change. It is
 * Serializable with a fixed serialVersionUID, so its serialized form does not rest on a computed
 * UID. The flags are boxed Booleans, so an unset flag reads as null rather than false, and callers
 * unboxing them must handle that.
 */
package com.ralvalor.pki.ca.securityaudit.service.bean;

import java.io.Serializable;

/**
 * 更新安全员证书参数
 *
 */
public class UpdateAuditCertDTO implements Serializable {

    private static final long serialVersionUID = -2267338723627367420L;

    private String certDn;

    private String sn;

    /**
     * Boxed Long, so a validity that was never set is null.
     */
    private Long validity;

    private String p10;

    private String subjectPublicKeyInfo;

    private Boolean dnUpdate;

    private Boolean validityUpdate;

    private Boolean keyUpdate;

    /**
     * Static accessor for the constant; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Long getValidity() {
        return validity;
    }

    public void setValidity(Long validity) {
        this.validity = validity;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public String getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public void setSubjectPublicKeyInfo(String subjectPublicKeyInfo) {
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
    }

    public Boolean getDnUpdate() {
        return dnUpdate;
    }

    public void setDnUpdate(Boolean dnUpdate) {
        this.dnUpdate = dnUpdate;
    }

    public Boolean getValidityUpdate() {
        return validityUpdate;
    }

    public void setValidityUpdate(Boolean validityUpdate) {
        this.validityUpdate = validityUpdate;
    }

    public Boolean getKeyUpdate() {
        return keyUpdate;
    }

    public void setKeyUpdate(Boolean keyUpdate) {
        this.keyUpdate = keyUpdate;
    }

    /**
     * Prints the request and public key text in full along with the three flags.
     */
    @Override
    public String toString() {
        return "UpdateAuditCertDTO{" +
                "certDn='" + certDn + '\'' +
                ", sn='" + sn + '\'' +
                ", validity=" + validity +
                ", p10='" + p10 + '\'' +
                ", subjectPublicKeyInfo='" + subjectPublicKeyInfo + '\'' +
                ", dnUpdate=" + dnUpdate +
                ", validityUpdate=" + validityUpdate +
                ", keyUpdate=" + keyUpdate +
                '}';
    }
}
