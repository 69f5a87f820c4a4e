/*
 * Adds TLS settings on top of the shared client settings: an on/off switch, the protocol name, an
 * optional client key store for mutual authentication, the trust store that decides which server
 * certificates are accepted, and an optional hostname verifier. The test builds one by hand with a
 * client key store and a trust store. GMSSLHttpsClient's helper fills in only the trust side, for
 * one-way authentication.
 */
package com.ralvalor.pki.gmssl.http.bean;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;

/**
 * HTTPS 客户端配置：协议、客户端密钥库、信任库及主机名校验
 */
public class GMSSLHttpsClientConfig extends GMSSLHttpClientConfig {

    /**
     * Starts false; both GMSSLHttpsClient's helper and the test set it to true.
     */
    private boolean sslEnabled;

    /**
     * Holds a protocol name string such as GMSSLv1.1; GMSSLHttpsClient fills it from
     * GMSSLProtocol.getValue().
     */
    private String sslProtocol;

    /**
     * Left null for one-way authentication. The test sets it to a store holding separate sign and
     * enc key entries, each protected with the store password.
     */
    private KeyStore clientKeyStore;

    private String clientKeyStorePassword;

    private String clientKeyStoreType;

    private KeyStore trustStore;

    private String trustStorePassword;

    private String trustStoreType;

    /**
     * 为 null 时按连接的默认方式校验主机名：服务器证书须含所连的主机名或 IP
     */
    private HostnameVerifier hostnameVerifier;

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
