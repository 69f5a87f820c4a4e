/*
 * Four plain String properties with no checks: the signing certificate's subject DN, the signature
 * algorithm name, free-form certificate info, and the certificate chain as Base64 P7B.
 */
package com.ralvalor.pki.ra.manager.dto;

public class RaServerCertDTO {

    private String certDn;
    private String signAlg;
    private String certInfo;

    /**
     * 签名证书的证书链P7B（Base64）
     */
    private String certP7b;

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getCertInfo() {
        return certInfo;
    }

    public void setCertInfo(String certInfo) {
        this.certInfo = certInfo;
    }

    public String getCertP7b() {
        return certP7b;
    }

    public void setCertP7b(String certP7b) {
        this.certP7b = certP7b;
    }
}
