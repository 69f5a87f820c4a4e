/*
 * Holds the result of an administrator login as returned by SecurityService.doAuthen: admin type,
 * signing-certificate status, and the signing and encryption certificate data as strings. It
 * shares its simple name with Shiro's AuthenticationInfo interface, so the realm refers to it by
 * its fully qualified name.
 */
package com.ralvalor.pki.ra.security.bean;

public class AuthenticationInfo {
    private int adminType;
    private int signCertStatus;
    private String signCertData;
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
