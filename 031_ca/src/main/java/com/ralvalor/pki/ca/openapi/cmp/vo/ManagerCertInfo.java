/*
 * Pairs an operator's signing certificate and encryption-certificate envelope as two Base64
 * strings. No decoding or validation happens here.
 */
package com.ralvalor.pki.ca.openapi.cmp.vo;

/**
 * CA签发的操作员证书信息：签名证书和加密证书的数字信封（均为Base64编码）
 */
public class ManagerCertInfo {

    /**
     * 签名证书
     */
    private String signCert;

    /**
     * 加密证书（用操作员加密公钥封装的数字信封）
     */
    private String encCert;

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
}
