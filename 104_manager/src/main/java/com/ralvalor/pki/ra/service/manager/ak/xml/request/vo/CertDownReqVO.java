/*
 * Payload of a certificate download request, wrapped by CertDownReq; name is an XML attribute and
 * the rest are child elements. refNO and authCode share their names with the two fields of
 * CertApplyRespVO, and keyLength, certType and p10Cert appear again in KeyRestoreReqVO.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.request.vo;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class CertDownReqVO {

    /** 证书名称 */
    @JacksonXmlProperty(isAttribute = true)
    private String name;
    /** 申请请求业务流水号 */
    private String refNO;
    /** 证书授权码 */
    private String authCode;
    /** 密钥长度 */
    private Integer keyLength;
    /** 证书类型 */
    private CertType certType;
    /**  P10证书请求文件 */
    private String p10Cert;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRefNO() {
        return refNO;
    }

    public void setRefNO(String refNO) {
        this.refNO = refNO;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Boxed Integer that is null when the element is absent, so callers must check it before
     * unboxing.
     */
    public Integer getKeyLength() {
        return keyLength;
    }

    public void setKeyLength(Integer keyLength) {
        this.keyLength = keyLength;
    }

    public CertType getCertType() {
        return certType;
    }

    public void setCertType(CertType certType) {
        this.certType = certType;
    }

    public String getP10Cert() {
        return p10Cert;
    }

    public void setP10Cert(String p10Cert) {
        this.p10Cert = p10Cert;
    }
}
