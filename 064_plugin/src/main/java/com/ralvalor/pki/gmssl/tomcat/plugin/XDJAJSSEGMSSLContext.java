/*
 * Adapts a provider SSLContext to Tomcat's SSLContext interface. The constructor looks up the
 * context for the given protocol in the XDJAJSSE provider. init passes the managers to that
 * context and also keeps the X509 key and trust managers, so that certificate chains and accepted
 * issuers can be answered later. The other methods delegate to the wrapped context, so init must
 * run before createSSLEngine or the factory methods, because a JSSE context that has not been
 * initialised throws on those calls.
 */
package com.ralvalor.pki.gmssl.tomcat.plugin;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.tomcat.util.net.SSLContext;

/**
 * Tomcat SSLContext backed by the XDJAJSSE provider's SSLContext for the connector's GMSSL protocol.
 */
public class XDJAJSSEGMSSLContext implements SSLContext {

    private final javax.net.ssl.SSLContext context;
    /**
     * Stays null until init runs, and stays null if init receives no X509 manager of that kind.
     */
    private X509KeyManager keyManager;
    private X509TrustManager trustManager;

    public XDJAJSSEGMSSLContext(String protocol) throws NoSuchAlgorithmException, NoSuchProviderException {
        context = javax.net.ssl.SSLContext.getInstance(protocol, "XDJAJSSE");
    }

    public void init(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom secureRandom)
            throws KeyManagementException {
        context.init(keyManagers, trustManagers, secureRandom);
        // No break in the loop: when several X509 managers are given, the last one is kept.
        if (keyManagers != null) {
            for (KeyManager manager : keyManagers) {
                if (manager instanceof X509KeyManager) {
                    keyManager = (X509KeyManager) manager;
                }
            }
        }
        if (trustManagers != null) {
            for (TrustManager manager : trustManagers) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                }
            }
        }
    }

    public void destroy() {
    }

    public SSLSessionContext getServerSessionContext() {
        return context.getServerSessionContext();
    }

    public SSLEngine createSSLEngine() {
        return context.createSSLEngine();
    }

    public SSLServerSocketFactory getServerSocketFactory() {
        return context.getServerSocketFactory();
    }

    public SSLParameters getSupportedSSLParameters() {
        return context.getSupportedSSLParameters();
    }

    public X509Certificate[] getCertificateChain(String alias) {
        // Without a key manager this returns null for every alias.
        return keyManager == null ? null : keyManager.getCertificateChain(alias);
    }

    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array rather than null when init received no X509 trust manager, for
        // example when trustManagers was null.
        return trustManager == null ? new X509Certificate[0] : trustManager.getAcceptedIssuers();
    }
}
