/*
 * Holds the certificates returned by a certificate download as five independent string properties,
 * each with a plain get/set pair. Nothing is validated or derived, so any property that is never
 * set reads back as null.
 */
package com.ralvalor.pki.ca.openapi.service.v1.bean;

/**
 * @description 获取证书响应体
 */
public class CertDownloadRep {
    /**
     * 加密证书
     */
    private String encCert;
    /**
     * 签名证书
     */
    private String signCert;

    /**
     * 加密证书p7b
     */
    private String encCertP7b;


    /**
     * 签名证书p7b
     */
    private String signCertP7b;

    /**
     *用户二级CA证书
     */
    private String userCACert;

    /**
     * The user CA certificate is independent of the encryption and signing values, so a response
     * may carry it with or without them.
     */
    public String getUserCACert() {
        return userCACert;
    }

    public void setUserCACert(String userCACert) {
        this.userCACert = userCACert;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncCertP7b() {
        return encCertP7b;
    }

    public void setEncCertP7b(String encCertP7b) {
        this.encCertP7b = encCertP7b;
    }

    public String getSignCertP7b() {
        return signCertP7b;
    }

    public void setSignCertP7b(String signCertP7b) {
        this.signCertP7b = signCertP7b;
    }

}
