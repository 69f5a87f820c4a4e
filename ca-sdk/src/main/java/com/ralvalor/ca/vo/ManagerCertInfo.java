/*
 * Plain getter and setter bean holding the two Base64 strings of an issued admin pair. The
 * encryption certificate arrives wrapped, so a holder must open the envelope before using it.
 */
package com.ralvalor.ca.vo;

/**
 * CA签发的管理员证书信息：签名证书和用加密公钥封装的加密证书信封（均为Base64编码）
 */
public class ManagerCertInfo {
    /**
     * 签名证书
     */
    private String signCert;
    /**
     * 加密证书的数字信封（EnvelopedData）
     */
    private String encEncCert;

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncEncCert() {
        return encEncCert;
    }

    public void setEncEncCert(String encEncCert) {
        this.encEncCert = encEncCert;
    }
}
