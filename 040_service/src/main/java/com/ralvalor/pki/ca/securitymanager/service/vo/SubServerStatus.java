/*
 * Serializable value object carrying four independent nullable Boolean flags (hsm, kms, ldap and
 * ocsp), exposed through plain getters and setters with no checks or cross-field rules; toString
 * reports all four.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

public class SubServerStatus implements Serializable {
    private static final long serialVersionUID = 377511540524294315L;
    /**
     * Wrapper Boolean, so each flag has three states: true, false, or null when never set.
     */
    private Boolean hsm;
    private Boolean kms;
    private Boolean ldap;
    private Boolean ocsp;

    public Boolean getHsm() {
        return hsm;
    }

    public void setHsm(Boolean hsm) {
        this.hsm = hsm;
    }

    public Boolean getKms() {
        return kms;
    }

    public void setKms(Boolean kms) {
        this.kms = kms;
    }

    public Boolean getLdap() {
        return ldap;
    }

    public void setLdap(Boolean ldap) {
        this.ldap = ldap;
    }

    public Boolean getOcsp() {
        return ocsp;
    }

    public void setOcsp(Boolean ocsp) {
        this.ocsp = ocsp;
    }

    @Override
    public String toString() {
        return "SubServerStatus{" +
                "hsm=" + hsm +
                ", kms=" + kms +
                ", ldap=" + ldap +
                ", ocsp=" + ocsp +
                '}';
    }
}
