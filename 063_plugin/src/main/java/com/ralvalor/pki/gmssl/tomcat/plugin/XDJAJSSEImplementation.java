/*
 * Plugs a JSSE implementation into Tomcat's SSL layer: loading the class installs the BouncyCastle
 * and XDJAJSSE security providers, after which Tomcat asks it for socket factories, SSL utilities
 * and per-connection SSL support objects.
 */
package com.ralvalor.pki.gmssl.tomcat.plugin;

import java.net.Socket;
import java.security.Security;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.tomcat.util.net.AbstractEndpoint;
import org.apache.tomcat.util.net.SSLImplementation;
import org.apache.tomcat.util.net.SSLSupport;
import org.apache.tomcat.util.net.SSLUtil;
import org.apache.tomcat.util.net.ServerSocketFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.XDJAJsseProvider;

public class XDJAJSSEImplementation extends SSLImplementation {    
	// Register the BouncyCastle and XDJA JSSE providers if not already present
    static{
        // Providers are process-wide, so the name lookups keep a second instance from being added;
        // addProvider places each new one at the lowest preference position.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        if (Security.getProvider("XDJAJSSE") == null) {
            Security.addProvider(new XDJAJsseProvider());
        }
    }
    
    @Override
    public String getImplementationName() {
        return "XDJAJSSE";
    }

    @Override
    public ServerSocketFactory getServerSocketFactory(AbstractEndpoint<?> endpoint) {
        return new XDJAJSSESocketFactory(endpoint);
    }

    @Override
    public SSLSupport getSSLSupport(Socket socket) {
        // The socket must be an SSLSocket, otherwise this cast throws ClassCastException.
        return new XDJAJSSESupport((SSLSocket) socket);
    }

    @Override
    public SSLSupport getSSLSupport(SSLSession session) {
        return new XDJAJSSESupport(session);
    }

    @Override
    public SSLUtil getSSLUtil(AbstractEndpoint<?> endpoint) {
        // The same factory class also serves as the SSLUtil; each call builds a new instance bound
        // to the given endpoint.
        return new XDJAJSSESocketFactory(endpoint);
    }
}
