/*
 * Carries one sub-CA certificate issue request: the sub-CA id, subject DN, validity, the PKCS#10
 * request text and the template code with its parameters. It implements Serializable, so every
 * field is a serializable JDK type.
 */
package com.ralvalor.pki.ca.certmanager.service.subca.bean;

import java.io.Serializable;

public class IssueSubCaCertVO implements Serializable {

    /**
     * Fixed at 1L, so serialized forms stay compatible only while the field layout is kept.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 子CAID
     */
    private Long id;

    /**
     * 证书DN
     */
    private String certDn;

    /**
     * 证书有效期
     */
    private Long validity;

    /**
     * p10请求
     */
    private String p10;

    /**
     * 证书模板编号
     */
    private String tempCode;

    /**
     * 证书模板参数
     */
    private String tempParas;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Long getValidity() {
        return validity;
    }

    public void setValidity(Long validity) {
        this.validity = validity;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public String getTempCode() {
        return tempCode;
    }

    public void setTempCode(String tempCode) {
        this.tempCode = tempCode;
    }

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }
    
}
