/*
 * Holds the settings for adding an https port, read from the configuration file. Every field has a
 * setter; every field except rootCertPath and cryptoType also has a getter. toString prints every
 * field except encPriKey.
 */
package com.ralvalor.pki.gmssl.tomcat.tools.main;

/**
 * 增加 https 端口的配置，对应配置文件 JSON 中的 "Tomcat" 对象
 */
public class TomcatPropertiesEntry {

    // Tomcat 根目录
    private String tomcatPath;

    // 根证书路径
    private String rootCertPath;

    // 签名证书链（p7b，base64）路径
    private String signCertPath;

    // 加密证书数字信封（base64）路径
    private String encCertPath;

    // 解密数字信封的私钥索引
    private int encKeyIndex;

    // 私钥口令
    private String encPriKey;

    // https 端口
    private int httpsPort;

    // 密码设备类型
    private String cryptoType;

    public String getTomcatPath() {
        return tomcatPath;
    }

    public void setTomcatPath(String tomcatPath) {
        this.tomcatPath = tomcatPath;
    }

    public void setRootCertPath(String rootCertPath) {
        this.rootCertPath = rootCertPath;
    }

    public String getSignCertPath() {
        return signCertPath;
    }

    public void setSignCertPath(String signCertPath) {
        this.signCertPath = signCertPath;
    }

    public String getEncCertPath() {
        return encCertPath;
    }

    public void setEncCertPath(String encCertPath) {
        this.encCertPath = encCertPath;
    }

    public int getEncKeyIndex() {
        return encKeyIndex;
    }

    public void setEncKeyIndex(int encKeyIndex) {
        this.encKeyIndex = encKeyIndex;
    }

    /**
     * Returns the password in clear text; only toString leaves it out.
     */
    public String getEncPriKey() {
        return encPriKey;
    }

    public void setEncPriKey(String encPriKey) {
        this.encPriKey = encPriKey;
    }

    /**
     * Primitive field: if setHttpsPort is never called, this returns 0, so an absent port cannot
     * be told apart from port 0; the same holds for encKeyIndex.
     */
    public int getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(int httpsPort) {
        this.httpsPort = httpsPort;
    }

    public void setCryptoType(String cryptoType) {
        this.cryptoType = cryptoType;
    }

    /**
     * 口令不输出
     */
    @Override
    public String toString() {
        // The fields are concatenated directly, so a string field that was never set is printed as
        // null.
        return "TomcatPropertiesEntry{tomcatPath=" + tomcatPath + ", rootCertPath=" + rootCertPath
                + ", signCertPath=" + signCertPath + ", encCertPath=" + encCertPath + ", encKeyIndex=" + encKeyIndex
                + ", httpsPort=" + httpsPort + ", cryptoType=" + cryptoType + "}";
    }
}
