package com.ralvalor.pki.gmssl.tomcat.plugin;

import java.security.Security;

import javax.net.ssl.SSLSession;

import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.apache.tomcat.util.net.SSLImplementation;
import org.apache.tomcat.util.net.SSLSupport;
import org.apache.tomcat.util.net.SSLUtil;
import org.apache.tomcat.util.net.jsse.JSSESupport;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.XDJAJsseProvider;

/**
 * Tomcat 8.5/9 SSLImplementation named by sslImplementationName in server.xml: its SSLUtil is
 * XDJAJSSEUtil, the session support is Tomcat's JSSE one.
 */
public class XDJAJSSEImplementation extends SSLImplementation {
    // Register the BouncyCastle and XDJA JSSE providers if not already present
    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        if (Security.getProvider("XDJAJSSE") == null) {
            Security.addProvider(new XDJAJsseProvider());
        }
    }

    @Override
    public SSLSupport getSSLSupport(SSLSession session) {
        return new JSSESupport(session);
    }

    @Override
    public SSLUtil getSSLUtil(SSLHostConfigCertificate certificate) {
        return new XDJAJSSEUtil(certificate);
    }

    /**
     * The XDJAJSSE engines do not negotiate ALPN.
     */
    @Override
    public boolean isAlpnSupported() {
        return false;
    }
}
