/*
 * Exercises ApacheClientHttpUtils against a real GM-TLS server on loopback. One-time setup makes a
 * self-signed SM2 certificate and puts it in a BKS key store and a BKS trust store. Each test
 * clears the cached client and starts a server whose /km handler echoes the body behind "km:". It
 * then expects the post of "apply" to come back as 200 with "km:apply". The variants cover a plain
 * client built first, a blank algorithm name, and two-way authentication from store files.
 */
package com.ralvalor.pki.apache.client.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvalor.pki.apache.client.core.ClientKeyStoreConfig;
import com.ralvalor.pki.gmssl.https.GMHttpsMethod;
import com.ralvalor.pki.gmssl.https.GMHttpsRequest;
import com.ralvalor.pki.gmssl.https.GMHttpsResponse;
import com.ralvalor.pki.gmssl.https.GMHttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * sendApacheClientRequest posts over GM-TLS (SM3withSM2 chooses GMSSLv1.1, a blank name TLSv1.2) to a loopback server
 * holding an SM2 certificate; in the two-way test the client shows the same certificate, which
 * both trust stores hold.
 */
class ApacheClientHttpUtilsTest {

    /**
     * Static so one directory is shared by the whole class; the two-way test writes its store
     * files here.
     */
    @TempDir
    static File dir;

    private static KeyStore keyStore;

    private static KeyStore trustStore;

    @BeforeAll
    static void certificate() throws Exception {
        // Bouncy Castle must be registered before asking for the "BC" provider, the sm2p256v1
        // curve and the BKS stores below.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair keyPair = generator.generateKeyPair();
        // Subject and issuer are both CN=localhost, which makes the certificate self-signed and
        // matches the host the requests use. Validity starts a minute back and runs an hour ahead.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=localhost"),
                BigInteger.ONE, new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000),
                new X500Name("CN=localhost"), keyPair.getPublic());
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(
                builder.build(new JcaContentSignerBuilder("SM3withSM2").setProvider("BC").build(keyPair.getPrivate())));
        keyStore = KeyStore.getInstance("BKS", "BC");
        keyStore.load(null, null);
        // The key store, its saved files and the server all use this one password.
        keyStore.setKeyEntry("sign", keyPair.getPrivate(), "123456".toCharArray(), new X509Certificate[]{cert});
        trustStore = KeyStore.getInstance("BKS", "BC");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("ca", cert);
    }

    /** The client is made on the first request and kept; each test makes its own. */
    @BeforeEach
    void newClient() {
        // Clearing the kept client makes each request build one from its own arguments rather than
        // reuse one left by an earlier test.
        ApacheClientHttpUtils.client = null;
    }

    @Test
    void postsToGmHttpsServer() throws Exception {
        assertPosts(startServer(null, false), "SM3withSM2", null);
    }

    @Test
    void postsOverHttpsAfterAPlainHttpClient() throws Exception {
        // Builds and keeps a plain HTTP client first, so the HTTPS post that follows must not run
        // over it.
        ApacheClientHttpUtils.getClient(false, "SM3withSM2", false, null);
        assertPosts(startServer(null, false), "SM3withSM2", null);
    }

    @Test
    void postsWithBlankAlgorithmName() throws Exception {
        assertPosts(startServer(null, false), "", null);
    }

    @Test
    void postsTwoWayWithTrustStoreAndClientKeyStore() throws Exception {
        ClientKeyStoreConfig config = new ClientKeyStoreConfig();
        // The config takes file paths, so both stores are written to the temp directory first.
        config.setTrustKeyStorePath(save(trustStore, "trust.bks"));
        config.setTrustKeyStorePwd("123456");
        config.setClientKeyStorePath(save(keyStore, "client.bks"));
        config.setClientKeyStorePwd("123456");
        // The server demands a client certificate and trusts the one in the trust store, which is
        // the same certificate the client key store holds.
        assertPosts(startServer(trustStore, true), "SM3withSM2", config);
    }

    private static int startServer(KeyStore clientTrustStore, boolean needClientAuth) throws Exception {
        GMHttpsServer.Handler handler = new GMHttpsServer.Handler() {
            public GMHttpsResponse onRequest(GMHttpsRequest request) {
                return new GMHttpsResponse(200, ("km:" + new String(request.getBody())).getBytes());
            }

            public void onRequestError(String msg) {
            }
        };
        int port;
        // Binding port 0 finds a free port, which is released before the server takes it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // A null trust store with needClientAuth false gives one-way TLS; the server always
        // presents the key store's certificate.
        GMHttpsServer.startHttpsServer(keyStore, "123456".toCharArray(), clientTrustStore, needClientAuth,
                new GMHttpsServer.Context[]{new GMHttpsServer.Context("/km", GMHttpsMethod.POST, handler)},
                "localhost", port, "GMSSLv1.1");
        return port;
    }

    private static void assertPosts(int port, String signAlgName, ClientKeyStoreConfig config) throws Exception {
        // The URL has no scheme, only host, port and path.
        CloseableHttpResponse response = ApacheClientHttpUtils.sendApacheClientRequest("apply".getBytes(), null, null,
                "localhost:" + port + "/km", "application/octet-stream", signAlgName, true, "post", config);
        assertEquals(200, response.getStatusLine().getStatusCode());
        assertEquals("km:apply", EntityUtils.toString(response.getEntity()));
        response.close();
    }

    private static String save(KeyStore store, String name) throws Exception {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "123456".toCharArray());
        }
        return file.getPath();
    }
}
