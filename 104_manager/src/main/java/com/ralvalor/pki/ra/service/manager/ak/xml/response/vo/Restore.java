/*
 * One restored certificate as written in a key restore response. certType goes out as an attribute
 * of the certificate element, and encCert and envelope go out as its child elements, holding the
 * certificate and the encrypted private key.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.response.vo;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class Restore {

    /** 证书类型 */
    @JacksonXmlProperty(isAttribute = true)
    private String certType;

    /** 证书 */
    private String encCert;

    /** 加密私钥 */
    private String envelope;

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getEnvelope() {
        return envelope;
    }

    public void setEnvelope(String envelope) {
        this.envelope = envelope;
    }
}
