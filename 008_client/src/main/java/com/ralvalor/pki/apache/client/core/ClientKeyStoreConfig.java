/*
 * Plain holder of the paths and passwords for the HTTPS trust store and the client key store.
 * Every field starts null and is set through setters. In the client tests a full config is passed
 * for two-way TLS, and no config at all for one-way.
 */
package com.ralvalor.pki.apache.client.core;

/**
 * https 请求的密钥库配置：信任密钥库及客户端密钥库的文件路径与口令（JKS、BKS 或 PKCS12）
 */
public class ClientKeyStoreConfig {

    private String trustKeyStorePath;

    private String trustKeyStorePwd;

    private String clientKeyStorePath;

    private String clientKeyStorePwd;

    public String getTrustKeyStorePath() {
        return trustKeyStorePath;
    }

    public void setTrustKeyStorePath(String trustKeyStorePath) {
        this.trustKeyStorePath = trustKeyStorePath;
    }

    public String getTrustKeyStorePwd() {
        return trustKeyStorePwd;
    }

    public void setTrustKeyStorePwd(String trustKeyStorePwd) {
        this.trustKeyStorePwd = trustKeyStorePwd;
    }

    public String getClientKeyStorePath() {
        return clientKeyStorePath;
    }

    public void setClientKeyStorePath(String clientKeyStorePath) {
        this.clientKeyStorePath = clientKeyStorePath;
    }

    public String getClientKeyStorePwd() {
        return clientKeyStorePwd;
    }

    public void setClientKeyStorePwd(String clientKeyStorePwd) {
        this.clientKeyStorePwd = clientKeyStorePwd;
    }
}
