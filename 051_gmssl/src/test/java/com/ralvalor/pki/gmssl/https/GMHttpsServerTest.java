/*
 * Builds a throwaway SM2 PKI in memory, starts a server on a free loopback port with one POST
 * context, and drives it with both client kinds. The steps run in order inside a single test:
 * provider registration, then root certificate and trust store, handler, and server start. Four
 * exchanges follow, checking the echo, a 405 for GET, the config-based client, and a hostname
 * mismatch.
 */
package com.ralvalor.pki.gmssl.https;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvalor.pki.gmssl.http.GMSSLHttpsClient;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpRequest;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpResponse;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpsClientConfig;
import com.ralvalor.pki.gmssl.http.exception.GMSSLHttpException;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * HTTPS exchanges over loopback on GMSSLv1.1 between GMHttpsServer and the clients (GMHttpsClient,
 * GMSSLHttpsClient), both sides holding SM2 sign and enc certificates, the server requiring the
 * client's.
 */
class GMHttpsServerTest {

    /**
     * Serves both as the key store password and as each key entry's password, and is passed to the
     * config-based client as a String.
     */
    private static final char[] PASSWORD = "123456".toCharArray();

    @Test
    void exchangeWithSm2CertificatesOnBothSides() throws Exception {
        // Must run before any BKS store or BC key generator is requested, since those look the
        // provider up by name.
        Security.addProvider(new BouncyCastleProvider());
        KeyPair root = sm2KeyPair();
        X509Certificate ca = cert("CN=GM Root", root.getPublic(), root.getPrivate(), KeyUsage.keyCertSign, true);
        // The same trust store, holding only the root, is passed to the server and to both
        // clients, so each side accepts leaves signed by that root.
        KeyStore trust = KeyStore.getInstance("BKS", "BC");
        trust.load(null, null);
        trust.setCertificateEntry("ca", ca);

        // Echoes the body with an echo: prefix, so "hello" comes back as "echo:hello"; request
        // errors are ignored.
        GMHttpsServer.Handler handler = new GMHttpsServer.Handler() {
            public GMHttpsResponse onRequest(GMHttpsRequest request) {
                return new GMHttpsResponse(200, ("echo:" + new String(request.getBody())).getBytes());
            }

            public void onRequestError(String msg) {
            }
        };
        int port;
        // Binding to port 0 lets the system pick a free port; the socket is closed right away so
        // the server can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The server's key store has subject CN=localhost, and the server listens on localhost
        // with the GMSSLv1.1 protocol string.
        GMHttpsServer.startHttpsServer(signAndEncKeyStore(root, ca, "CN=localhost"), PASSWORD, trust, true,
                new GMHttpsServer.Context[]{new GMHttpsServer.Context("/echo", GMHttpsMethod.POST, handler)},
                "localhost", port, "GMSSLv1.1");

        KeyStore clientKeyStore = signAndEncKeyStore(root, ca, "CN=client");
        // Presents its own sign and enc certificates, both issued by the same root the server
        // trusts.
        GMHttpsClient client = new GMHttpsClient(clientKeyStore, PASSWORD, trust);
        String url = "https://localhost:" + port + "/echo";
        GMHttpsResponse response = client.post(url, "hello");
        assertEquals(200, response.getCode());
        assertArrayEquals("echo:hello".getBytes(), response.getBody());

        // the context takes POST only
        GMHttpsResponse wrongMethod = client.get(url);
        // A 405 reply carries no body, so getBody returns null rather than an empty array.
        assertEquals(405, wrongMethod.getCode());
        assertNull(wrongMethod.getBody());

        // GMSSLHttpsClient, configured as the soft-HSM client (054) configures it
        GMSSLHttpsClientConfig config = new GMSSLHttpsClientConfig();
        config.setSslEnabled(true);
        config.setSslProtocol("GMSSLv1.1");
        config.setClientKeyStore(clientKeyStore);
        // The client key store password is passed here as a String, while the key store API itself
        // takes char arrays.
        config.setClientKeyStorePassword(new String(PASSWORD));
        config.setTrustStore(trust);
        GMSSLHttpRequest request = new GMSSLHttpRequest();
        request.setUrl(url);
        request.setBody("key".getBytes());
        // No hostname verifier is set, so the connection's default check runs, and it passes
        // because the URL host is localhost.
        GMSSLHttpResponse httpResponse = new GMSSLHttpsClient(config).post(request);
        assertEquals(200, httpResponse.getStatusCode());
        assertArrayEquals("echo:key".getBytes(), httpResponse.getBody());

        // the server certificate names localhost only, so the same config refuses it at 127.0.0.1
        request.setUrl("https://127.0.0.1:" + port + "/echo");
        // assertThrows passes only if the thrown object is a GMSSLHttpException, so the handshake
        // failure must reach the caller wrapped in that type.
        assertThrows(GMSSLHttpException.class, () -> new GMSSLHttpsClient(config).post(request));
    }

    /**
     * Gives a subject two SM2 key pairs under aliases sign and enc, each with chain [leaf, root]
     * and a leaf signed by the root's private key. The sign leaf allows digitalSignature and
     * nonRepudiation; the enc leaf allows keyEncipherment and dataEncipherment.
     */
    private static KeyStore signAndEncKeyStore(KeyPair root, X509Certificate ca, String subject) throws Exception {
        KeyPair sign = sm2KeyPair();
        KeyPair enc = sm2KeyPair();
        KeyStore keyStore = KeyStore.getInstance("BKS", "BC");
        keyStore.load(null, null);
        keyStore.setKeyEntry("sign", sign.getPrivate(), PASSWORD, new X509Certificate[]{
                cert(subject, sign.getPublic(), root.getPrivate(), KeyUsage.digitalSignature | KeyUsage.nonRepudiation, false), ca});
        keyStore.setKeyEntry("enc", enc.getPrivate(), PASSWORD, new X509Certificate[]{
                cert(subject, enc.getPublic(), root.getPrivate(), KeyUsage.keyEncipherment | KeyUsage.dataEncipherment, false), ca});
        return keyStore;
    }

    /**
     * Generates an EC key pair on the named curve sm2p256v1 through the BC provider.
     */
    private static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    private static X509Certificate cert(String subject, java.security.PublicKey publicKey, PrivateKey issuerKey,
                                        int keyUsage, boolean isCa) throws Exception {
        // The issuer name is always CN=GM Root, so the root certificate is self-signed and every
        // leaf names the root as its issuer. Validity runs from 60000 ms (one minute) before now
        // to 3600000 ms (one hour) after, and the serial comes from System.nanoTime().
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=GM Root"),
                BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 3600000), new X500Name(subject), publicKey);
        // Key usage is marked critical, so a peer that checks it must honour the bits passed in.
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        if (isCa) {
            // Only the root gets basicConstraints with cA set; leaves carry none, so they are not
            // treated as CAs.
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        } else {
            // Every leaf, server or client, carries the single DNS name localhost, which is the
            // name the hostname check compares against.
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")));
        }
        // Signs with SM3withSM2 using the issuer key and converts the resulting holder into a JCA
        // certificate through BC.
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(
                builder.build(new JcaContentSignerBuilder("SM3withSM2").setProvider("BC").build(issuerKey)));
    }
}
