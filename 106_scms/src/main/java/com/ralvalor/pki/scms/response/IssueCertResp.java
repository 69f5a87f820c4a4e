/*
 * Response bean for certificate issuance holding the signing certificate, the encryption
 * certificate and the digital envelope of the encryption private key, all as Base64 strings that
 * are never decoded here.
 */
package com.ralvalor.pki.scms.response;

/**
 * 证书签发响应实体：签名证书、加密证书及加密私钥数字信封（均为Base64）
 */
public class IssueCertResp {

    private String signCert;

    private String encCert;

    private String encPrivate;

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

    public String getEncPrivate() {
        return encPrivate;
    }

    public void setEncPrivate(String encPrivate) {
        this.encPrivate = encPrivate;
    }

    @Override
    public String toString() {
        // Prints all three values in full, including the private key envelope.
        return "IssueCertResp{signCert='" + signCert + "', encCert='" + encCert + "', encPrivate='" + encPrivate
                + "'}";
    }
}
