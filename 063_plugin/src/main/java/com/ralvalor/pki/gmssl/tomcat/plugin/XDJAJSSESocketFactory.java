/*
 * Replaces the three places where Tomcat's JSSE socket factory builds TLS objects, so that the
 * SSLContext, key managers and trust managers come from the XDJAJSSE provider. The protocol, store
 * types, store providers and passwords are read from the endpoint, and the inherited factory then
 * combines these objects and creates the sockets.
 */
package com.ralvalor.pki.gmssl.tomcat.plugin;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.tomcat.util.net.AbstractEndpoint;
import org.apache.tomcat.util.net.jsse.JSSESocketFactory;

/**
 * Tomcat 8.0 socket factory and SSLUtil: the connector's sslProtocol (GMSSLv1.1 ...) and its key
 * and trust stores are served by the XDJAJSSE provider; sockets, ciphers and protocols are
 * handled as by Tomcat's JSSE factory.
 */
public class XDJAJSSESocketFactory extends JSSESocketFactory {

    /**
     * Kept in this class because each override reads its settings from the endpoint.
     */
    private final AbstractEndpoint<?> endpoint;

    public XDJAJSSESocketFactory(AbstractEndpoint<?> endpoint) {
        super(endpoint);
        this.endpoint = endpoint;
    }

    @Override
    public SSLContext createSSLContext() throws Exception {
        return SSLContext.getInstance(endpoint.getSslProtocol(), "XDJAJSSE");
    }

    @Override
    public KeyManager[] getKeyManagers() throws Exception {
        // With no separate key password configured, the keystore password also unlocks the private
        // key entries.
        String keyPass = endpoint.getKeyPass() == null ? getKeystorePassword() : endpoint.getKeyPass();
        KeyManagerFactory keyMgrFact = KeyManagerFactory.getInstance("PKIX", "XDJAJSSE");
        // The store itself is always opened with the keystore password; only the key entries are
        // unlocked with keyPass.
        keyMgrFact.init(getKeystore(endpoint.getKeystoreType(), endpoint.getKeystoreProvider(), getKeystorePassword()),
                keyPass.toCharArray());
        return keyMgrFact.getKeyManagers();
    }

    @Override
    public TrustManager[] getTrustManagers() throws Exception {
        TrustManagerFactory trustMgrFact = TrustManagerFactory.getInstance("PKIX", "XDJAJSSE");
        trustMgrFact.init(getTrustStore(endpoint.getTruststoreType(), endpoint.getTruststoreProvider()));
        return trustMgrFact.getTrustManagers();
    }
}
