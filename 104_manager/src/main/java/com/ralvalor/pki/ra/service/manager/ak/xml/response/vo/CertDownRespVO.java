/*
 * Wraps one Certificate as the body of a certificate-download response; the no-argument
 * constructor leaves it null until set, and the other constructor fills it at once.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.response.vo;

/**
 * 证书下载响应体
 */
public class CertDownRespVO {

    /**
     * 证书
     */
    private Certificate certificate;

    public CertDownRespVO() {
    }

    public CertDownRespVO(Certificate certificate) {
        this.certificate = certificate;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
    }
}
