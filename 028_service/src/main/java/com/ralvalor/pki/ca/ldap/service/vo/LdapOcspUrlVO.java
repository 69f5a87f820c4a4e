/*
 * Carries the URLs and the policy string resolved for a certificate, plus the issuing CA
 * certificate, as one serializable value. Each field is set and read through plain accessors with
 * no checks, so any of them may stay null until a caller fills it in.
 */
package com.ralvalor.pki.ca.ldap.service.vo;

import java.io.Serializable;
import java.security.cert.X509Certificate;

/**
 * 封装ldap和cdp的url对象
 */
public class LdapOcspUrlVO implements Serializable {

    /**
     * Kept fixed so that serialized instances stay compatible while the field set is unchanged;
     * adding or removing fields may call for a new value.
     */
    private static final long serialVersionUID = 1L;

    /** ocspUrl */
    private String ocspUrl;

    /** crlUrl */
    private String crlUrl;
    /**  drlUrl */
    private String drlUrl;
    /**  证书策略certPolicy */
    private String certPolicy;
    /** certUrl */
    private String certUrl;
    /** caCertUrl */
    private String caCertUrl;
    /** caOcspUrl */
    private String caOcspUrl;
    /** 不参与toString输出的CA证书 */
    private X509Certificate caCert;

    /**
     * Getters return the stored reference as is, and setters replace it, so the last call wins.
     */
    public String getOcspUrl() {
        return ocspUrl;
    }

    public void setOcspUrl(String ocspUrl) {
        this.ocspUrl = ocspUrl;
    }

    public String getCrlUrl() {
        return crlUrl;
    }

    public void setCrlUrl(String crlUrl) {
        this.crlUrl = crlUrl;
    }

    public String getDrlUrl() {
        return drlUrl;
    }

    public void setDrlUrl(String drlUrl) {
        this.drlUrl = drlUrl;
    }

    public String getCertPolicy() {
        return certPolicy;
    }

    public void setCertPolicy(String certPolicy) {
        this.certPolicy = certPolicy;
    }

    public String getCertUrl() {
        return certUrl;
    }

    public void setCertUrl(String certUrl) {
        this.certUrl = certUrl;
    }

    public String getCaCertUrl() {
        return caCertUrl;
    }

    public void setCaCertUrl(String caCertUrl) {
        this.caCertUrl = caCertUrl;
    }

    public String getCaOcspUrl() {
        return caOcspUrl;
    }

    public void setCaOcspUrl(String caOcspUrl) {
        this.caOcspUrl = caOcspUrl;
    }

    public X509Certificate getCaCert() {
        return caCert;
    }

    /**
     * The certificate is stored as given and is not compared with the URL fields.
     */
    public void setCaCert(X509Certificate caCert) {
        this.caCert = caCert;
    }

    @Override
    public String toString() {
        // Lists the seven string fields and leaves out caCert, so log output shows no certificate
        // content; null fields print as the text null.
        return "LdapOcspUrlVO{" +
                "ocspUrl='" + ocspUrl + '\'' +
                ", crlUrl='" + crlUrl + '\'' +
                ", drlUrl='" + drlUrl + '\'' +
                ", certPolicy='" + certPolicy + '\'' +
                ", certUrl='" + certUrl + '\'' +
                ", caCertUrl='" + caCertUrl + '\'' +
                ", caOcspUrl='" + caOcspUrl + '\'' +
                '}';
    }
}
