/*
 * Carries a CA's base settings as a serializable bean filled through setters and read through
 * getters: CA type, base DN, key algorithm string, sub-server status and licence details. Nothing
 * is validated or defaulted, so unset fields stay null.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

public class BaseConfigDTO implements Serializable {
    private static final long serialVersionUID = -1508374330835838763L;

    private String caType;

    private String baseDn;

    /**
     * Held as a free string rather than an AlgTypeEnum, so any text is accepted.
     */
    private String keyAlg;

    private SubServerStatus subServerStatus;

    private LicenseVO licenseInfo;

    /**
     * Static accessor that returns the class constant, not instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getCaType() {
        return caType;
    }

    public void setCaType(String caType) {
        this.caType = caType;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public SubServerStatus getSubServerStatus() {
        return subServerStatus;
    }

    public void setSubServerStatus(SubServerStatus subServerStatus) {
        this.subServerStatus = subServerStatus;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    public LicenseVO getLicenseInfo() {
        return licenseInfo;
    }

    public void setLicenseInfo(LicenseVO licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    /**
     * Prints caType, baseDn and subServerStatus only; keyAlg and licenseInfo are left out of the
     * text.
     */
    @Override
    public String toString() {
        return "BaseConfigDTO{" +
                "caType='" + caType + '\'' +
                ", baseDn='" + baseDn + '\'' +
                ", subServerStatus=" + subServerStatus +
                '}';
    }
}
