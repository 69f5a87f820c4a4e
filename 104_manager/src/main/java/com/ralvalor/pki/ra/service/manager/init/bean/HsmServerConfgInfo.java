/*
 * Holds the settings for reaching a hardware security module server and the certificates used with
 * it. These are the device type, the server host and port, the names of the signing, encryption
 * and trust certificates, and passwords for the signing and encryption certificates. Every field
 * is a String that is read and written through plain accessors with no checks, so values are
 * stored exactly as given.
 */
package com.ralvalor.pki.ra.service.manager.init.bean;

public class HsmServerConfgInfo {

    private String encCertName ;
    /**
     * Free-form text; nothing here limits it to a known set of device kinds.
     */
    private String hsmDeviceType;
    private String signCertName ;
    private String trustCertName ;
    private String encCertPwd ;
    private String hsmServerIp ;

    /**
     * Kept as text, not a number, so null or non-numeric values are stored unchanged and any
     * conversion to a port happens outside this class.
     */
    private String hsmServerPort ;
    private String signCertPwd ;

    public String getEncCertName() {
        return encCertName;
    }

    public void setEncCertName(String encCertName) {
        this.encCertName = encCertName;
    }

    public String getHsmDeviceType() {
        return hsmDeviceType;
    }

    public void setHsmDeviceType(String hsmDeviceType) {
        this.hsmDeviceType = hsmDeviceType;
    }

    public String getSignCertName() {
        return signCertName;
    }

    public void setSignCertName(String signCertName) {
        this.signCertName = signCertName;
    }

    public String getTrustCertName() {
        return trustCertName;
    }

    public void setTrustCertName(String trustCertName) {
        this.trustCertName = trustCertName;
    }

    public String getEncCertPwd() {
        return encCertPwd;
    }

    public void setEncCertPwd(String encCertPwd) {
        this.encCertPwd = encCertPwd;
    }

    public String getHsmServerIp() {
        return hsmServerIp;
    }

    public void setHsmServerIp(String hsmServerIp) {
        this.hsmServerIp = hsmServerIp;
    }

    public String getHsmServerPort() {
        return hsmServerPort;
    }

    public void setHsmServerPort(String hsmServerPort) {
        this.hsmServerPort = hsmServerPort;
    }

    public String getSignCertPwd() {
        return signCertPwd;
    }

    public void setSignCertPwd(String signCertPwd) {
        this.signCertPwd = signCertPwd;
    }

    /**
     * Wraps each value in single quotes, so a field that was never set shows as 'null'.
     */
    @Override
    public String toString() {
        return "HsmServerConfgInfo{" +
                "encCertName='" + encCertName + '\'' +
                ", hsmDeviceType='" + hsmDeviceType + '\'' +
                ", signCertName='" + signCertName + '\'' +
                ", trustCertName='" + trustCertName + '\'' +
                ", encCertPwd='" + encCertPwd + '\'' +
                ", hsmServerIp='" + hsmServerIp + '\'' +
                ", hsmServerPort='" + hsmServerPort + '\'' +
                ", signCertPwd='" + signCertPwd + '\'' +
                '}';
    }

}
