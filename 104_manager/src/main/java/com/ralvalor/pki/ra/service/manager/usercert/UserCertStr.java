/*
 * Pairs a user's signing certificate with its encryption certificate as strings; each stays null
 * until set, and neither is checked or decoded here.
 */
package com.ralvalor.pki.ra.service.manager.usercert;

/**
 * 用户签名证书与加密证书（Base64）
 */
public class UserCertStr {

    /**
     * 签名证书
     */
    private String signCert;

    /**
     * 加密证书
     */
    private String encCert;

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }
}
