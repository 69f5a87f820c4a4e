/*
 * Payload of a certificate update request, wrapped by CertUpdateReq; with no Jackson annotation,
 * all three fields bind from child elements.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.request.vo;

public class CertUpdateReqVO {

    /** 证书有效期类型 */
    private String certValidType;
    /** 证书有效期值 */
    private String certValidLength;
    /** 证书序列号 */
    private String certSN;

    public String getCertValidType() {
        return certValidType;
    }

    public void setCertValidType(String certValidType) {
        this.certValidType = certValidType;
    }

    /**
     * Kept as a String, unlike the Long in CertApplyReqVO, so any text binds and any conversion is
     * left to the caller.
     */
    public String getCertValidLength() {
        return certValidLength;
    }

    public void setCertValidLength(String certValidLength) {
        this.certValidLength = certValidLength;
    }

    public String getCertSN() {
        return certSN;
    }

    public void setCertSN(String certSN) {
        this.certSN = certSN;
    }
}
