/*
 * Starts one HTTPS server on a free loopback port for the whole class. It checks that
 * sendApacheClientRequest returns the echoed body when the server's own certificate is given as
 * the trusted CA. It also checks that the call yields a connection-failure error with no info when
 * an unrelated certificate is given. Both tests share the static server and serverCert, which
 * startServer sets before any test and stopServer releases after all of them.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * sendApacheClientRequest posts over TLS 1.2 (SHA256withRSA) to a loopback server holding a
 * self-signed RSA certificate, trusting only the CA certificates it is given.
 */
class ApacheClientHttpUtilsTest {

    private static HttpsServer server;

    private static X509Certificate serverCert;

    @BeforeAll
    static void startServer() throws Exception {
        KeyPair keyPair = rsaKeyPair();
        serverCert = selfSigned(keyPair, "CN=localhost");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty in-memory keystore. The store must be loaded before
        // setKeyEntry will accept an entry.
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", keyPair.getPrivate(), "123456".toCharArray(), new X509Certificate[]{serverCert});
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The password must equal the one used in setKeyEntry, or the key manager cannot recover
        // the private key.
        keyManagerFactory.init(keyStore, "123456".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        // Null trust managers and a null random mean the JSSE defaults are used. The server's role
        // here is only to present its key and certificate.
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which post reads back from getAddress.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        // The handler reads the whole request body and replies "km:" plus that body, so a request
        // body of "apply" yields "km:apply".
        server.createContext("/km", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[1024];
                // The loop stops when read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            byte[] answer = ("km:" + body).getBytes();
            // The exact byte length is declared before the body is written, as HttpExchange
            // requires headers to be sent first.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void answersWhenGivenCaCertSignedServerCert() {
        // On success the Result's info holds the HttpResponse, and the echoed body proves the
        // request reached the handler.
        HttpResponse response = (HttpResponse) post(serverCert).getInfo();
        assertEquals(200, response.getRespondseCode());
        assertEquals("km:apply", new String(response.getResult()));
    }

    @Test
    void failsWhenGivenCaCertDidNotSignServerCert() throws Exception {
        // The fresh key pair did not sign serverCert, so the client cannot verify the server and
        // the handshake fails.
        Result result = post(selfSigned(rsaKeyPair(), "CN=other"));
        assertNull(result.getInfo());
        assertEquals(ErrorEnum.XDJA_KM_CONNECTION_FAIL, result.getError());
    }

    /**
     * Every test sends the same body to the same path. Only the certificate passed as trusted
     * varies.
     */
    private static Result post(X509Certificate caCert) {
        return ApacheClientHttpUtils.sendApacheClientRequest("apply".getBytes(), null,
                "localhost:" + server.getAddress().getPort() + "/km", "application/octet-stream",
                new X509Certificate[]{caCert}, "SHA256withRSA", true, "post");
    }

    private static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate selfSigned(KeyPair keyPair, String name) throws Exception {
        // Issuer and subject are the same name, and the serial is 1. Validity starts a minute in
        // the past so the certificate is already valid when used, and it lasts an hour.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(name), BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000),
                new X500Name(name), keyPair.getPublic());
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }
}
