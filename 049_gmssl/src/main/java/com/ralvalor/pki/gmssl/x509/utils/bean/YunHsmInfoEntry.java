/*
 * Holds the settings for one cloud crypto machine: its type tag, server address and port, the
 * signing and encryption certificate names with their passwords, and the CA chain name. It is a
 * plain mutable bean with getters, setters and toString. No setter checks its input.
 */
package com.ralvalor.pki.gmssl.x509.utils.bean;

/**
 * <p>功能描述： 云密码机信息
 */
public class YunHsmInfoEntry {
    //密码机标识
    private String yunHsmType;
    //云密码机服务器ip
    private String serverIp;
    //云密码机服务器端口
    private int serverPort;
    //签名证书
    private String signCertName;
    //签名证书密码
    private String signCertPassword;
    //加密证书
    private String encCertName;
    //加密证书密码
    private String encCertPassword;
    //ca证书链
    private String caCertName;

    /**
     * Each String field stays null until its setter is called, and the getters return the stored
     * value unchanged.
     */
    public String getYunHsmType() {
        return yunHsmType;
    }

    public void setYunHsmType(String yunHsmType) {
        this.yunHsmType = yunHsmType;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    /**
     * No range check is made here, and serverPort reads as 0 until this setter runs.
     */
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getSignCertName() {
        return signCertName;
    }

    public void setSignCertName(String signCertName) {
        this.signCertName = signCertName;
    }

    public String getSignCertPassword() {
        return signCertPassword;
    }

    public void setSignCertPassword(String signCertPassword) {
        this.signCertPassword = signCertPassword;
    }

    public String getEncCertName() {
        return encCertName;
    }

    public void setEncCertName(String encCertName) {
        this.encCertName = encCertName;
    }

    public String getEncCertPassword() {
        return encCertPassword;
    }

    public void setEncCertPassword(String encCertPassword) {
        this.encCertPassword = encCertPassword;
    }

    public String getCaCertName() {
        return caCertName;
    }

    public void setCaCertName(String caCertName) {
        this.caCertName = caCertName;
    }

    @Override
    public String toString() {
        // Every field is printed in declaration order, with strings wrapped in single quotes. A
        // null field prints as the text null, so an unset serverIp shows as serverIp='null'.
        return "YunHsmInfoEntry{" +
                "yunHsmType='" + yunHsmType + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", serverPort=" + serverPort +
                ", signCertName='" + signCertName + '\'' +
                ", signCertPassword='" + signCertPassword + '\'' +
                ", encCertName='" + encCertName + '\'' +
                ", encCertPassword='" + encCertPassword + '\'' +
                ", caCertName='" + caCertName + '\'' +
                '}';
    }
}
