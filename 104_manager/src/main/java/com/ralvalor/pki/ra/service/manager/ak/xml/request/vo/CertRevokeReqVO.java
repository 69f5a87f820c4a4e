/*
 * Payload of a certificate revoke request, wrapped by CertRevokeReq. The name binds from an XML
 * attribute, while certSN and revokeReason come from child elements and stay as raw strings with
 * no check at binding.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.request.vo;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class CertRevokeReqVO {

    /** 证书名称 */
    @JacksonXmlProperty(isAttribute = true)
    private String name;
    /** 需要吊销的证书序列号 */
    private String certSN;
    /** 证书吊销原因 */
    private String revokeReason;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCertSN() {
        return certSN;
    }

    public void setCertSN(String certSN) {
        this.certSN = certSN;
    }

    public String getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(String revokeReason) {
        this.revokeReason = revokeReason;
    }
}
