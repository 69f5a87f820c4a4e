/*
 * Mutable holder for an administrator's authentication result. It carries an integer admin type,
 * an integer status for the signing certificate, and the signing and encryption certificates as
 * strings. Each field has a plain getter and setter, and no value is checked or converted.
 */
package com.ralvalor.pki.security.bean;

public class AuthenticationInfo {
    //管理员类型
    private int adminType;
    //管理员签名证书状态
    private int signCertStatus;
    //管理员签名证书
    private String signCertData;
    //管理员加密证书
    private String encCertData;

    public int getAdminType() {
        return adminType;
    }

    public void setAdminType(int adminType) {
        this.adminType = adminType;
    }

    public int getSignCertStatus() {
        return signCertStatus;
    }

    public void setSignCertStatus(int signCertStatus) {
        this.signCertStatus = signCertStatus;
    }

    public String getSignCertData() {
        return signCertData;
    }

    public void setSignCertData(String signCertData) {
        this.signCertData = signCertData;
    }

    public String getEncCertData() {
        return encCertData;
    }

    public void setEncCertData(String encCertData) {
        this.encCertData = encCertData;
    }
}
