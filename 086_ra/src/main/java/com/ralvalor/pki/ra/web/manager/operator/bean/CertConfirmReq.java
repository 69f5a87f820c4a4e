/*
 * Plain holder for a certificate confirmation: the signing and encryption serials, the encryption
 * certificate and a soft flag, reached only through getters and setters. It declares no validation
 * constraints.
 */
package com.ralvalor.pki.ra.web.manager.operator.bean;

import org.springframework.beans.factory.annotation.Autowired;

public class CertConfirmReq {

    @Autowired
    private String signSn;

    private String encSn;

    private String encCert;

    /**
     * Stays false when the input leaves it unset.
     */
    private boolean soft;

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public boolean isSoft() {
        return soft;
    }

    public void setSoft(boolean soft) {
        this.soft = soft;
    }
}
