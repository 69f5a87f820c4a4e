/*
 * Carries a cross-certificate request between layers: serial number, subject DN, validity, request
 * text, certificate data, template code and custom extension parameters. All of these are strings
 * apart from the Long validity. It is a plain Serializable bean with no checks, so required-field
 * and format rules sit with whoever fills or reads it.
 */
package com.ralvalor.pki.ca.certmanager.service.crosscert.bean;

import java.io.Serializable;

public class CrossCertApplyVO implements Serializable {

    /**
     * Kept explicit so serialized instances do not depend on a computed version; change it when a
     * field change must reject older serialized forms.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 证书序列号
     */
    private String certSn;
    /**
     * 证书主体dn
     */
    private String certDn;
    /**
     * 有效期
     */
    private Long validity;
    /**
     * p10请求
     */
    private String p10;

    /**
     * 证书数据
     */
    private String certData;

    /**
     * 交叉证书模板id
     */
    private String tempCode;

    /**
     * 自定义扩展
     */
    private String tempParas;


    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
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

    public String getCertData() {
        return certData;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }

    @Override
    public String toString() {
        // Prints every field verbatim, including the full p10 and certData text, so logging this
        // object writes whole request and certificate bodies.
        return "CrossCertApplyVO{" +
                "certSn='" + certSn + '\'' +
                ", certDn='" + certDn + '\'' +
                ", validity=" + validity +
                ", p10='" + p10 + '\'' +
                ", certData='" + certData + '\'' +
                ", tempCode='" + tempCode + '\'' +
                ", tempParas='" + tempParas + '\'' +
                '}';
    }
}
