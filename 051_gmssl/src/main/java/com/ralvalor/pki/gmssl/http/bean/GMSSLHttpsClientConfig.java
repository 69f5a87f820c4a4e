package com.ralvalor.pki.gmssl.http.bean;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;

/**
 * HTTPS 客户端配置：协议、客户端密钥库、信任库及主机名校验
 */
public class GMSSLHttpsClientConfig extends GMSSLHttpClientConfig {

    private boolean sslEnabled;

    private String sslProtocol;

    private KeyStore clientKeyStore;

    private String clientKeyStorePassword;

    private String clientKeyStoreType;

    private KeyStore trustStore;

    private String trustStorePassword;

    private String trustStoreType;

    /**
     * 对端由配置的信任库认定：本系统 CA 签发的服务器证书不带主机名（如密钥服务器 init 所生成的），按 IP 连接时不再校验主机名
     */
    private HostnameVerifier hostnameVerifier = (host, session) -> true;

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public String getSslProtocol() {
        return sslProtocol;
    }

    public void setSslProtocol(String sslProtocol) {
        this.sslProtocol = sslProtocol;
    }

    public KeyStore getClientKeyStore() {
        return clientKeyStore;
    }

    public void setClientKeyStore(KeyStore clientKeyStore) {
        this.clientKeyStore = clientKeyStore;
    }

    public String getClientKeyStorePassword() {
        return clientKeyStorePassword;
    }

    public void setClientKeyStorePassword(String clientKeyStorePassword) {
        this.clientKeyStorePassword = clientKeyStorePassword;
    }

    public void setClientKeyStoreType(String clientKeyStoreType) {
        this.clientKeyStoreType = clientKeyStoreType;
    }

    public KeyStore getTrustStore() {
        return trustStore;
    }

    public void setTrustStore(KeyStore trustStore) {
        this.trustStore = trustStore;
    }

    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    public void setTrustStorePassword(String trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
    }

    public void setTrustStoreType(String trustStoreType) {
        this.trustStoreType = trustStoreType;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }
}
