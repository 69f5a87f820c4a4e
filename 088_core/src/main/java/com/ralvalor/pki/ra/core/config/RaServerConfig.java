/*
 * Mutable holder for the RA server's certificate names, key index and private-key password. Config
 * nests one instance, and that instance is written and read with Config's JSON file.
 */
package com.ralvalor.pki.ra.core.config;

public class RaServerConfig {

    // RA服务器加密证书
    private String encCertName;

    // 密钥索引
    private int keyIndex;

    // 密钥口令
    private String priKeyPwd;

    // RA服务器签名证书
    private String signCertName;

    public String getEncCertName() {
        return encCertName;
    }

    public void setEncCertName(String encCertName) {
        this.encCertName = encCertName;
    }

    /**
     * The key index is a primitive int and defaults to 0. The sample JSON in Config.test sets it
     * explicitly to 0.
     */
    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getPriKeyPwd() {
        return priKeyPwd;
    }

    public void setPriKeyPwd(String priKeyPwd) {
        this.priKeyPwd = priKeyPwd;
    }

    public String getSignCertName() {
        return signCertName;
    }

    public void setSignCertName(String signCertName) {
        this.signCertName = signCertName;
    }

    /**
     * The private-key password prints as null when unset and as ****** otherwise, so
     * Config.toString, which embeds this text, never shows it.
     */
    @Override
    public String toString() {
        return "RaServerConfig{" +
                "encCertName='" + encCertName + '\'' +
                ", keyIndex=" + keyIndex +
                ", priKeyPwd='" + (priKeyPwd == null ? null : "******") + '\'' +
                ", signCertName='" + signCertName + '\'' +
                '}';
    }
}
