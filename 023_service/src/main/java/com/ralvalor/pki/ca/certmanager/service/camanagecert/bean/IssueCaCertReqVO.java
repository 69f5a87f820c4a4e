/*
 * Holds the fields of a CA certificate request as plain mutable properties: the role type, subject
 * DN, serial number, validity in days, the signing request in p10 and the encryption key's public
 * key info, plus three flags marking whether the DN, key or validity changed. Each getter returns
 * its field as set and each setter stores its argument unchanged, with no checks, so any
 * validation must happen in the code that fills or reads the object.
 */
package com.ralvalor.pki.ca.certmanager.service.camanagecert.bean;

import java.io.Serializable;

public class IssueCaCertReqVO implements Serializable {

    /**
     * Fixed serialization version; Java serialization compares it when reading a stored or
     * transmitted instance, so it stays 1 while the field set remains compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Ca角色类型
     */
    private Integer roleType;

    /**
     * 证书DN
     */
    private String certDn;

    /**
     * 证书sn
     */
    private String sn;

    /**
     * 有效期(天)
     */
    private Long validity;

    /**
     * 签名证书p10
     */
    private String p10;

    /**
     * 加密证书公钥信息
     */
    private String subjectPublicKeyInfo;
    /**
     * 主题有修改
     */
    private boolean dnUpdate;

    /**
     * 密钥有修改
     */
    private boolean keyUpdate;

    /**
     * 有效期有修改
     */
    private boolean validityUpdate;


    public Integer getRoleType() {
        return roleType;
    }

    public void setRoleType(Integer roleType) {
        this.roleType = roleType;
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

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Long getValidity() {
        return validity;
    }

    public void setValidity(Long validity) {
        this.validity = validity;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * The three change flags are primitives, so an instance that never sets them reports false for
     * all of them, while validity, being a Long, stays null until set.
     */
    public boolean isDnUpdate() {
        return dnUpdate;
    }

    public void setDnUpdate(boolean dnUpdate) {
        this.dnUpdate = dnUpdate;
    }

    public boolean isKeyUpdate() {
        return keyUpdate;
    }

    public void setKeyUpdate(boolean keyUpdate) {
        this.keyUpdate = keyUpdate;
    }

    public boolean isValidityUpdate() {
        return validityUpdate;
    }

    public void setValidityUpdate(boolean validityUpdate) {
        this.validityUpdate = validityUpdate;
    }

    @Override
    public String toString() {
        return "IssueCaCertReqVO [roleType=" + roleType + ", certDn=" + certDn + ", sn="
                + sn + ", validity=" + validity + ", p10=" + p10 + ", subjectPublicKeyInfo="
                + subjectPublicKeyInfo + ", dnUpdate=" + dnUpdate + ", keyUpdate=" + keyUpdate
                + ", validityUpdate=" + validityUpdate + "]";
    }
}
