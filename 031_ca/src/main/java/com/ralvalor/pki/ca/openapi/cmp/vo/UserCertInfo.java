/*
 * Carries what the CA returns for a user certificate: the signing and encryption certificates, the
 * envelope with the encryption private key, and the CA chain as p7b, all as Base64 strings.
 * Nothing is checked here, and any field left unset stays null.
 */
package com.ralvalor.pki.ca.openapi.cmp.vo;

/**
 * CA签发的用户证书信息（均为Base64编码）
 */
public class UserCertInfo {

    /**
     * 签名证书
     */
    private String signCert;

    /**
     * 加密证书
     */
    private String encCert;

    /**
     * 加密私钥的数字信封
     */
    private String encPriKey;

    /**
     * CA证书链（p7b）
     */
    private String extraCertsP7b;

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

    public String getEncPriKey() {
        return encPriKey;
    }

    public void setEncPriKey(String encPriKey) {
        this.encPriKey = encPriKey;
    }

    public String getExtraCertsP7b() {
        return extraCertsP7b;
    }

    public void setExtraCertsP7b(String extraCertsP7b) {
        this.extraCertsP7b = extraCertsP7b;
    }
}
