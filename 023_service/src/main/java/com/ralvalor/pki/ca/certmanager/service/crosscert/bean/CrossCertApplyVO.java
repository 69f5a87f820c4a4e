/*
 * Carries a cross-certificate application as mutable properties: subject DN, validity in days, the
 * p10 request text, a template code and template parameter data, each stored and returned as
 * given.
 */
package com.ralvalor.pki.ca.certmanager.service.crosscert.bean;

import java.io.Serializable;

public class CrossCertApplyVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 证书DN
     */
    private String certDn;
    /**
     * 有效期(天)
     */
    private Long validity;

    /**
     * p10证书申请文件
     */
    private String p10;

    /**
     * 证书模板编码
     */
    private String tempCode;

    /**
     * 证书模板参与数据
     */
    private String tempParas;

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    /**
     * Returns null when validity was never set, since the field is a Long rather than a primitive.
     */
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

    /**
     * Renders all five fields, including the full p10 text, so the output grows with the request
     * size.
     */
    @Override
    public String toString() {
        return "CrossCertApplyVO [certDn=" + certDn + ", validity=" + validity
                + ", p10=" + p10 + ", tempCode=" + tempCode + ", tempParas=" + tempParas + "]";
    }
}
