/*
 * Holds the connection settings and signing material shared by SdkService and every request built
 * from it. The constructors set only the address, the PKCS#12 path, its password and the two
 * connection flags; signCert, privateKey, algType and signCertSn stay null until
 * SdkService.initPkcs12 calls their setters. DefaultHttpParams reads the serial, key and algorithm
 * type when it signs headers, and the flags decide the scheme and TLS variant in
 * ApacheClientHttpUtils.
 */
package com.ralvalor.pki.cams.core;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class ConfigureBean {

    /**
     * 证书服务ip
     */
    String ip;

    /**
     * 证书服务端口
     */
    String port;

    /**
     * 密钥及其调用证书路径
     */
    String signCertFilePath;

    /**
     * 密钥及其调用证书密码
     */
    String signCertFilePwd;

    /**
     * 调用证书对象
     */
    X509Certificate signCert;

    /**
     * 调用证书对应密钥私钥
     */
    PrivateKey privateKey;

    /**
     * 调用证书算法类型
     */
    Integer algType;

    /**
     * 签名证书序列号
     */
    String signCertSn;

    /**
     * 使用https连接
     */
    boolean isHttps = true;
    /**
     * https连接是否使用国密算法
     */
    boolean isGmssl = true;


    /**
     * Leaves isHttps and isGmssl at their field defaults of true.
     */
    public ConfigureBean(String ip, String port, String signCertFilePath,
                         String signCertFilePwd) {
        this.ip = ip;
        this.port = port;
        this.signCertFilePath = signCertFilePath;
        this.signCertFilePwd = signCertFilePwd;
    }

    /**
     * Lets the caller choose plain HTTP, or HTTPS with or without GMSSL; isGmssl has no effect
     * when isHttps is false, because the HTTP client reads it only on the HTTPS branch.
     */
    public ConfigureBean(String ip, String port, String signCertFilePath,
                         String signCertFilePwd,
                         boolean isHttps, boolean isGmssl) {
        this.ip = ip;
        this.port = port;
        this.signCertFilePath = signCertFilePath;
        this.signCertFilePwd = signCertFilePwd;
        this.isHttps = isHttps;
        this.isGmssl = isGmssl;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getSignCertFilePath() {
        return signCertFilePath;
    }

    public String getSignCertFilePwd() {
        return signCertFilePwd;
    }

    public String getIp$Port() {
        return getIp() + ":" + getPort();
    }

    public X509Certificate getSignCert() {
        return signCert;
    }

    public void setSignCert(X509Certificate signCert) {
        this.signCert = signCert;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Returns an Integer, which is null before initPkcs12 has set it.
     */
    public Integer getAlgType() {
        return algType;
    }

    public void setAlgType(Integer algType) {
        this.algType = algType;
    }

    /**
     * Holds the lowercase hex serial written by SdkService.initPkcs12.
     */
    public String getSignCertSn() {
        return signCertSn;
    }

    public void setSignCertSn(String signCertSn) {
        this.signCertSn = signCertSn;
    }

    /**
     * True unless the six-argument constructor was given false.
     */
    public boolean isHttps() {
        return isHttps;
    }

    public boolean isGmssl() {
        return isGmssl;
    }

    @Override
    public String toString() {
        return "ConfigureBean{" +
                "ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", signCertFilePath='" + signCertFilePath + '\'' +
                ", signCertFilePwd='" + signCertFilePwd + '\'' +
                ", signCert=" + signCert +
                ", privateKey=" + privateKey +
                ", algType=" + algType +
                ", signCertSn='" + signCertSn + '\'' +
                ", isHttps=" + isHttps +
                ", isGmssl=" + isGmssl +
                '}';
    }
}
