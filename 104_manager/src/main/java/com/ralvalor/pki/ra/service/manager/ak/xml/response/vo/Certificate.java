/*
 * Holds the dual-certificate payload of a download response for Jackson XML: the annotation writes
 * certType as an attribute on the element, and Jackson's default writes the three unannotated
 * string fields as child elements. All four are plain bean properties with no checks, so any left
 * unset stay null.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.response.vo;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * 证书下载响应中的双证书：certType为XML属性，签名证书、加密证书与加密私钥信封为子元素
 */
public class Certificate {

    /** 证书类型 */
    @JacksonXmlProperty(isAttribute = true)
    private String certType;

    /** 签名证书 */
    private String signCert;

    /** 加密证书 */
    private String encCert;

    /** 加密私钥 */
    private String envelope;

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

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

    public String getEnvelope() {
        return envelope;
    }

    public void setEnvelope(String envelope) {
        this.envelope = envelope;
    }
}
