/*
 * Key restore result that wraps one Restore as the certificate element; the only constructor
 * requires that Restore.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.response.vo;

public class KeyRestoreRespVO {

    /** 容器 */
    private Restore certificate;

    public KeyRestoreRespVO(Restore certificate) {
        this.certificate = certificate;
    }

    public Restore getCertificate() {
        return certificate;
    }

    public void setCertificate(Restore certificate) {
        this.certificate = certificate;
    }
}
