/*
 * Payload of a certificate apply request, carried as the datagram body of CertApplyReq and bound
 * by Jackson from XML. The name is read from an attribute of the enclosing element, and every
 * other field comes from a child element.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.request.vo;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class CertApplyReqVO {

    /** 证书名称 */
    @JacksonXmlProperty(isAttribute = true)
    private String name;
    /** 用户ID */
    private String userID;
    /** 证书有效期类型 */
    private String certValidType;
    /** 证书有效期值 */
    private Long certValidLength;
    /** 自定义的证书DN项 */
    private String certDN;
    /** 证书模板名称 */
    private String templateName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCertValidType() {
        return certValidType;
    }

    public void setCertValidType(String certValidType) {
        this.certValidType = certValidType;
    }

    /**
     * Null when the request omits the element, because the field is a boxed Long; a non-numeric
     * value fails during binding instead of reaching here.
     */
    public Long getCertValidLength() {
        return certValidLength;
    }

    public void setCertValidLength(Long certValidLength) {
        this.certValidLength = certValidLength;
    }

    public String getCertDN() {
        return certDN;
    }

    public void setCertDN(String certDN) {
        this.certDN = certDN;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
