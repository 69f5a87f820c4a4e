/*
 * Holds the settings for a key management service reached over HTTP: communication key index and
 * private key password, host and port, and the names of three certificate groups. The groups are
 * the application's own signing and encryption certificates, the service's signing and encryption
 * certificates, and the SSL trust chain with its signing and encryption certificates. Only the
 * default constructor exists, so every field starts null and is filled through setters. Nothing
 * here reads the named files or checks that the pairs are complete.
 */
package com.ralvalor.pki.ca.core.configBasic.bean;

import java.io.Serializable;

/**
 * 自有KM(HTTP)配置信息
 */
public class XdjaKmConfigBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer keyIndex; // 通信密钥索引
    private String priKeyPwd; // 私钥访问口令
    private String kmIp; // KM地址
    private Integer kmPort; // KM端口
    private String appSignCert; // 应用签名证书
    private String appEncCert; // 应用加密证书
    private String kmServerSignCert; // KM服务签名证书
    private String kmServerEncCert; // KM服务加密证书
    /**
     * The SSL settings are a trust chain plus separate signing and encryption certificates, the
     * same dual-certificate layout as the application and service pairs above.
     */
    private String sslCaCertChain; // SSL信任证书链
    private String sslSignCert; // SSL签名证书
    private String sslEncCert; // SSL加密证书

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getPriKeyPwd() {
        return priKeyPwd;
    }

    public void setPriKeyPwd(String priKeyPwd) {
        this.priKeyPwd = priKeyPwd;
    }

    public String getKmIp() {
        return kmIp;
    }

    public void setKmIp(String kmIp) {
        this.kmIp = kmIp;
    }

    public Integer getKmPort() {
        return kmPort;
    }

    public void setKmPort(Integer kmPort) {
        this.kmPort = kmPort;
    }

    public String getAppSignCert() {
        return appSignCert;
    }

    public void setAppSignCert(String appSignCert) {
        this.appSignCert = appSignCert;
    }

    public String getAppEncCert() {
        return appEncCert;
    }

    public void setAppEncCert(String appEncCert) {
        this.appEncCert = appEncCert;
    }

    public String getKmServerSignCert() {
        return kmServerSignCert;
    }

    public void setKmServerSignCert(String kmServerSignCert) {
        this.kmServerSignCert = kmServerSignCert;
    }

    public String getKmServerEncCert() {
        return kmServerEncCert;
    }

    public void setKmServerEncCert(String kmServerEncCert) {
        this.kmServerEncCert = kmServerEncCert;
    }

    public String getSslCaCertChain() {
        return sslCaCertChain;
    }

    public void setSslCaCertChain(String sslCaCertChain) {
        this.sslCaCertChain = sslCaCertChain;
    }

    public String getSslSignCert() {
        return sslSignCert;
    }

    public void setSslSignCert(String sslSignCert) {
        this.sslSignCert = sslSignCert;
    }

    public String getSslEncCert() {
        return sslEncCert;
    }

    public void setSslEncCert(String sslEncCert) {
        this.sslEncCert = sslEncCert;
    }
}
