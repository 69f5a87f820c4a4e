/*
 * Serializable request object describing an update to the certificate identified by sn: a new DN
 * and validity, each paired with a flag saying whether it changes, plus an optional key
 * regeneration with key index and private key PIN. The validation annotations take effect only
 * when a Bean Validation validator checks the object; the setters themselves accept any value.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

public class UpdateRootCertVO implements Serializable {

    private static final long serialVersionUID = -3900667665843355640L;

    /** 证书dn */
    private String CertDn;

    /** 证书sn */
    @NotBlank
    private String sn;

    /** 有效期 */
    private Integer validity;

    /** dn是否修改 */
    @NotNull
    private Boolean dnUpdate;

    /** 有效期是否修改 */
    @NotNull
    private Boolean validityUpdate;

    /** 密钥生成标识 */
    private boolean keyUpdate;

    /** 密钥索引 */
    private Integer keyIndex;

    /** 密钥保护PIN */
    private String privateKeyPin;

    /**
     * The backing field is named CertDn, and this accessor pair exposes it as the bean property
     * certDn.
     */
    public String getCertDn() {
        return CertDn;
    }

    public void setCertDn(String certDn) {
        this.CertDn = certDn;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getValidity() {
        return validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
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

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getPrivateKeyPin() {
        return privateKeyPin;
    }

    public void setPrivateKeyPin(String privateKeyPin) {
        this.privateKeyPin = privateKeyPin;
    }

    /**
     * Primitive flag, so an unset keyUpdate reads as false rather than null, unlike dnUpdate and
     * validityUpdate.
     */
    public boolean isKeyUpdate() {
        return keyUpdate;
    }

    public void setKeyUpdate(boolean keyUpdate) {
        this.keyUpdate = keyUpdate;
    }

    @Override
    public String toString() {
        // The PIN is never printed: null stays null and any other value, even an empty one,
        // becomes the fixed text '****', so its length is hidden too.
        return "UpdateRootCertVO{" +
                "CertDn='" + CertDn + '\'' +
                ", sn='" + sn + '\'' +
                ", validity=" + validity +
                ", dnUpdate=" + dnUpdate +
                ", validityUpdate=" + validityUpdate +
                ", keyUpdate=" + keyUpdate +
                ", keyIndex=" + keyIndex +
                ", privateKeyPin=" + (privateKeyPin == null ? null : "'****'") +
                '}';
    }
}
