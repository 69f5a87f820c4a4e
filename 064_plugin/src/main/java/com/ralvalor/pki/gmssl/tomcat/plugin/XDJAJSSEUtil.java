/*
 * Supplies Tomcat's SSLUtil for one host certificate by building a GMSSL context instead of a
 * standard JSSE one. createSSLContext creates an XDJAJSSEGMSSLContext for the host's configured
 * protocol and initialises it with key managers from the certificate keystore and trust managers
 * from the host truststore, both from "PKIX" factories of the "XDJAJSSE" provider. Session
 * settings come from the host config, while protocols and ciphers are fixed lists.
 */
package com.ralvalor.pki.gmssl.tomcat.plugin;

import com.ralvalor.pki.gmssl.GMSSLContext;

import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.apache.tomcat.util.net.SSLContext;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.apache.tomcat.util.net.SSLUtil;
import org.apache.tomcat.util.res.StringManager;

public class XDJAJSSEUtil implements SSLUtil{
    private static final Log log = LogFactory.getLog(XDJAJSSEUtil.class);
    private static final StringManager sm = StringManager.getManager(XDJAJSSEUtil.class);

    private final SSLHostConfigCertificate certificate;
    /**
     * Taken from the certificate in the constructor, so every host-level setting belongs to the
     * host that owns this certificate.
     */
    private final SSLHostConfig sslHostConfig;

    public XDJAJSSEUtil(SSLHostConfigCertificate certificate){
        this.certificate=certificate;
        this.sslHostConfig=certificate.getSSLHostConfig();
    }

    public SSLContext createSSLContext(List<String> negotiableProtocols) throws Exception {
        SSLContext sslContext = new XDJAJSSEGMSSLContext(sslHostConfig.getSslProtocol());
        // Tomcat 9 leaves initialising the context to the SSLUtil.
        sslContext.init(getKeyManagers(), getTrustManagers(), null);
        return sslContext;
    }

    public KeyManager[] getKeyManagers() throws Exception {
        String password = certificate.getCertificateKeystorePassword();
        String keyPassword = certificate.getCertificateKeyPassword();
        if (keyPassword == null) {
            keyPassword = password;
        }
        // The keystore is opened with the keystore password, while the key password is only used
        // below to unlock the private key.
        KeyStore ks= GMSSLContext.getKeystore(certificate.getCertificateKeystoreFile(),certificate.getCertificateKeystoreType(),
                certificate.getCertificateKeystoreProvider(),password);
        // Throws NoSuchProviderException if no provider named "XDJAJSSE" is registered with the
        // JCA.
        KeyManagerFactory keyMgrFact = KeyManagerFactory.getInstance("PKIX","XDJAJSSE");
        // The key password unlocks the private key, falling back to the keystore password when unset.
        // A null password throws NullPointerException.
        keyMgrFact.init(ks,keyPassword.toCharArray());
        return keyMgrFact.getKeyManagers();
    }

    public TrustManager[] getTrustManagers() throws Exception {
        KeyStore ts= GMSSLContext.getTrustStore(sslHostConfig.getTruststoreFile(),sslHostConfig.getTruststoreType(),
                sslHostConfig.getTruststoreProvider(),sslHostConfig.getTruststorePassword());
        // Uses the same provider and algorithm as the key managers so both sides of the handshake
        // come from one implementation.
        TrustManagerFactory trustMgrFact = TrustManagerFactory.getInstance("PKIX","XDJAJSSE");
        trustMgrFact.init(ts);
        return trustMgrFact.getTrustManagers();
    }

    public void configureSessionContext(SSLSessionContext sslSessionContext) {
        // Values are copied as configured, with no range checks here.
        sslSessionContext.setSessionCacheSize(sslHostConfig.getSessionCacheSize());
        sslSessionContext.setSessionTimeout(sslHostConfig.getSessionTimeout());
    }

    public String[] getEnabledProtocols() throws IllegalArgumentException {
        // Ignores any protocols set on the host config and always returns this single name.
        return new String[]{"GMSSLv1.1"};
    }

    public String[] getEnabledCiphers() throws IllegalArgumentException {
        // Likewise returns one fixed suite whatever ciphers the host config lists.
        return new String[]{"GMSSL_ECC_SM4_SM3"};
    }
}
