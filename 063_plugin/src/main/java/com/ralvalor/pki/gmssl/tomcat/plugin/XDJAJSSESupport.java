package com.ralvalor.pki.gmssl.tomcat.plugin;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.tomcat.util.net.SSLSupport;

/**
 * Tomcat 8.0 SSLSupport: request attributes (cipher suite, key size, peer certificates, session
 * id, protocol) read from the XDJAJSSE session.
 */
public class XDJAJSSESupport implements SSLSupport {

    private final SSLSession session;

    public XDJAJSSESupport(SSLSocket socket) {
        this(socket.getSession());
    }

    public XDJAJSSESupport(SSLSession session) {
        this.session = session;
    }

    public String getCipherSuite() throws IOException {
        return session.getCipherSuite();
    }

    /**
     * The peer certificates of the finished handshake; no renegotiation is asked for, so force
     * changes nothing.
     */
    public X509Certificate[] getPeerCertificateChain(boolean force) throws IOException {
        Certificate[] certificates;
        try {
            certificates = session.getPeerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
        X509Certificate[] chain = new X509Certificate[certificates.length];
        for (int i = 0; i < certificates.length; i++) {
            chain[i] = (X509Certificate) certificates[i];
        }
        return chain;
    }

    /**
     * Key size of the suite's bulk cipher (AES_128, AES_256, CHACHA20), null for others.
     */
    public Integer getKeySize() throws IOException {
        String suite = session.getCipherSuite();
        if (suite.contains("_WITH_AES_128_")) {
            return 128;
        }
        if (suite.contains("_WITH_AES_256_") || suite.contains("_WITH_CHACHA20_")) {
            return 256;
        }
        return null;
    }

    public String getSessionId() throws IOException {
        StringBuilder id = new StringBuilder();
        for (byte b : session.getId()) {
            id.append(String.format("%02X", b));
        }
        return id.toString();
    }

    public String getProtocol() throws IOException {
        return session.getProtocol();
    }
}
