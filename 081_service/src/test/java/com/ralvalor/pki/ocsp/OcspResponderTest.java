/*
 * Boots the responder on a random port against a local MySQL test database. A static initializer
 * first generates an SM2 CA, a signing certificate and a key into a temp directory, which then
 * becomes config.path. Tests push statuses through LDAPCASDK to the pkixissue endpoint and query
 * them with the OCSP client run in-process, capturing its stdout, or with raw GET requests. They
 * also read rows directly through CertStatusDao. Local HttpServer instances check how the client
 * encodes GET URLs and that it rejects responses that do not match its request. The database is
 * shared and never cleared, so each certificate gets a fresh serial.
 */
package com.ralvalor.pki.ocsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.operator.GMSSLDigestCalculatorProvider;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.issue.PkixIssueCertStatus;
import com.ralvalor.pki.issue.TBSIssueCRLReason;
import com.ralvalor.pki.ldap.sdk.ca.LDAPCASDK;
import com.ralvalor.pki.ldap.sdk.ca.LDAPResponse;
import com.ralvalor.pki.ocsp.certmanager.dao.CertStatusDao;
import com.ralvalor.pki.ocsp.certmanager.service.model.CertStatusModel;
import com.ralvalor.pki.ocsp.certmanager.service.task.DelExpireCertService;
import com.ralvalor.pki.ocsp.client.Application;
import com.ralvalor.pki.ocsp.client.prop.Constants;
import com.ralvalor.pki.ocsp.client.util.OCSPHttpClientUtil;
import com.ralvalor.pki.ocsp.client.util.OCSPResponseUtil;
import com.ralvalor.pki.ocsp.core.ocsp.util.CalcIssuerIdHashUtil;
import com.ralvalor.pki.ocsp.core.ocsp.util.CertUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * OCSP服务：CA经LDAPCASDK推送证书状态，OCSP客户端（082 Application）查询；数据库t_081_service，证书在测试时由gmssl生成
 */
@SpringBootTest(classes = OcspApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties =
        "db.master.url=jdbc:mysql://127.0.0.1:3306/t_081_service?createDatabaseIfNotExist=true&useSSL=false&characterEncoding=utf8")
class OcspResponderTest {

    /**
     * incrementAndGet hands out 101 to the CA and 102 to the signing certificate, then the next
     * numbers to test certificates. Rows from earlier runs that reuse a serial differ by issuer
     * identifier, because the CA key is new on every run.
     */
    private static final AtomicLong SERIAL = new AtomicLong(100);

    private static final Path DIR;

    private static final KeyPair CA_KEY;

    private static final X509Certificate CA_CERT;

    private static final X509Certificate SIGN_CERT;

    static {
        // The static block finishes before Spring resolves config.path, so the files exist when
        // OCSPSystemInit reads them.
        try {
            DIR = Files.createTempDirectory("ocsp-conf");
            CA_KEY = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
            // A self-signed root whose critical basicConstraints marks it as a CA.
            CA_CERT = issue("CN=Test CA,C=CN", CA_KEY.getPrivate(), "CN=Test CA,C=CN", CA_KEY.getPublic(), true);
            KeyPair signKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
            // The signing certificate has no basicConstraints, so its getBasicConstraints is -1
            // and OCSPSystemInit selects it. It is issued by the test CA and valid from one minute
            // ago to one day ahead.
            SIGN_CERT = GMSSLCertUtils.generateCertByBC("CN=Test CA,C=CN", "CN=Test OCSP,C=CN",
                    BigInteger.valueOf(SERIAL.incrementAndGet()), new Date(System.currentTimeMillis() - 60000),
                    new Date(System.currentTimeMillis() + 86400000L),
                    CA_KEY.getPrivate(), signKey.getPublic(), "SM3withSM2",
                    Collections.singletonList(GMSSLExtensionUtils.genOCSPCertExtendedKeyUsageExtension()));
            // These file names must match the names the service reads from config.path.
            writeP7b("ca.p7b", CA_CERT);
            writeP7b("sign.p7b", SIGN_CERT);
            CertUtils.writeObjToFile(signKey, DIR.resolve("sign.key").toString());
        } catch (Exception e) {
            // A checked failure in setup is rethrown so the class fails to load instead of running
            // with partial files.
            throw new ExceptionInInitializerError(e);
        }
    }

    @DynamicPropertySource
    static void configPath(DynamicPropertyRegistry registry) {
        // The supplier is evaluated when Spring reads the property, so it returns the directory
        // created above.
        registry.add("config.path", DIR::toString);
    }

    @LocalServerPort
    private int port;

    @Autowired
    private CertStatusDao certStatusDao;

    @Autowired
    private DelExpireCertService delExpireCertService;

    /**
     * The first push, with status 0, must be stored as status 0. The revocation push must then
     * overwrite the same row with status 1 and the keyCompromise reason code.
     */
    @Test
    void pushedStatusIsStoredGoodThenRevoked() throws Exception {
        X509Certificate userCert = userCert();
        LDAPCASDK sdk = sdk(Collections.singletonList(CA_CERT), CA_KEY, CA_CERT);

        assertTrue(sdk.sendCertStatus(Collections.singletonList(
                new PkixIssueCertStatus(TBSIssueCRLReason.UNSPECIFIED, userCert, new Date(), 0))).isFlag());
        // stored() resolves through the SHA-1 mapping, so this also checks that the push was saved
        // under the system-digest identifier.
        assertEquals(0, stored(userCert, CA_CERT).getCertStatus());

        assertTrue(sdk.sendCertStatus(TBSIssueCRLReason.KEY_COMPROMISE, userCert).isFlag());
        CertStatusModel revoked = stored(userCert, CA_CERT);
        assertEquals(1, revoked.getCertStatus());
        assertEquals(CRLReason.keyCompromise, revoked.getStatusReasonCode());
    }

    @Test
    void clientPrintsGoodThenRevokedWithReason() throws Exception {
        X509Certificate userCert = userCert();
        LDAPCASDK sdk = sdk(Collections.singletonList(CA_CERT), CA_KEY, CA_CERT);
        sdk.sendCertStatus(Collections.singletonList(
                new PkixIssueCertStatus(TBSIssueCRLReason.UNSPECIFIED, userCert, new Date(), 0)));
        // The client prints the Chinese labels checked here: the good result first, and later the
        // revoked result with its reason.
        assertTrue(askWithClient(userCert, CA_CERT).contains("查询结果为： 正常"));

        sdk.sendCertStatus(TBSIssueCRLReason.CA_COMPROMISE, userCert);
        String printed = askWithClient(userCert, CA_CERT);
        assertTrue(printed.contains("查询结果为： 撤销"));
        assertTrue(printed.contains("撤销原因： CRLReason: cACompromise"));
    }

    @Test
    void unknownCertificateIsUnknownByPostAndGet() throws Exception {
        X509Certificate userCert = userCert();
        // Nothing was pushed for this fresh serial, so there is no row and the status is unknown.
        assertTrue(askWithClient(userCert, CA_CERT).contains("查询结果为： 未知"));

        // GET: the request in Base64 in the path, "/" and "+" left as they are
        CertificateID certId = new CertificateID(new GMSSLDigestCalculatorProvider().get(
                new AlgorithmIdentifier(CertificateID.HASH_SHA1.getAlgorithm())),
                new X509CertificateHolder(CA_CERT.getEncoded()), userCert.getSerialNumber());
        byte[] request = new OCSPReqBuilder().addRequest(certId).build().getEncoded();
        // The responder must accept Base64 that appears unencoded in the path.
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ocsp/"
                + Base64.toBase64String(request)).openConnection();
        OCSPResp ocspResp = new OCSPResp(IOUtils.toByteArray(con.getInputStream()));
        assertEquals(OCSPResp.SUCCESSFUL, ocspResp.getStatus());
        // An unknown certificate still gets a successful, signed response; only its single status
        // is unknown.
        assertTrue(((BasicOCSPResp) ocspResp.getResponseObject()).getResponses()[0].getCertStatus() instanceof UnknownStatus);
    }

    /**
     * The zero-filled 20-byte hashes are enough because the local server never looks at the
     * request.
     */
    @Test
    void clientGetUrlEncodesTheRequest() throws Exception {
        // Base64 "...AgI+/A==": a URL-decoding server reads back the same request
        byte[] request = new OCSPReqBuilder().addRequest(new CertificateID(new CertID(new AlgorithmIdentifier(
                CertificateID.HASH_SHA1.getAlgorithm()), new DEROctetString(new byte[20]), new DEROctetString(new byte[20]),
                new ASN1Integer(0x3EFC)))).build().getEncoded();
        AtomicReference<String> path = new AtomicReference<>();
        // Port 0 lets the OS choose a free port. The handler keeps the raw, undecoded path and
        // answers 404, so the client makes exactly one request.
        HttpServer stub = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.createContext("/", exchange -> {
            path.set(exchange.getRequestURI().getRawPath());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        stub.start();
        try {
            // The client's static settings are assigned directly, since this test calls the HTTP
            // utility without starting the client application.
            Constants.HTTPREQ_URL = "http://127.0.0.1:" + stub.getAddress().getPort() + "/ocsp";
            Constants.HTTPREQ_TIMEOUT = 10000;
            Constants.CLIENT_RESPSONSE_TYPE = 2;
            OCSPHttpClientUtil.sendOCSPRequest(request, true);
        } finally {
            stub.stop(0);
        }
        // If the client had left a "+" unencoded, URLDecoder would turn it into a space, the
        // Base64 would no longer decode to the request, and this comparison would fail.
        assertArrayEquals(request, Base64.decode(URLDecoder.decode(path.get().substring("/ocsp/".length()), "UTF-8")));
    }

    @Test
    void storedResponseIsGoodOnlyForItsOwnCertificateAndNonce() throws Exception {
        X509Certificate userCert = userCert();
        sdk(Collections.singletonList(CA_CERT), CA_KEY, CA_CERT).sendCertStatus(Collections.singletonList(
                new PkixIssueCertStatus(TBSIssueCRLReason.UNSPECIFIED, userCert, new Date(), 0)));
        // the responder's answers about userCert, without and with a nonce, served again by a stand-in responder
        byte[] withoutNonce = answer(userCert, null);
        byte[] withNonce = answer(userCert, new Extensions(new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false,
                OCSPResponseUtil.generateTransNonce())));
        AtomicReference<byte[]> served = new AtomicReference<>(withoutNonce);
        HttpServer stub = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, served.get().length);
            exchange.getResponseBody().write(served.get());
            exchange.close();
        });
        stub.start();
        String url = "http://127.0.0.1:" + stub.getAddress().getPort() + "/ocsp";
        try {
            assertTrue(askWithClient(userCert, CA_CERT, url).contains("查询结果为： 正常"));
            // A fresh userCert has a different serial, so the same served response does not match
            // the client's CertID and is reported as an error.
            assertTrue(askWithClient(userCert(), CA_CERT, url).contains("错误信息："));
            served.set(withNonce);
            // The response bound to a nonce from another request is reported as an error too.
            assertTrue(askWithClient(userCert, CA_CERT, url).contains("错误信息："));
        } finally {
            stub.stop(0);
        }
    }

    /**
     * The other CA was never loaded, so ca_cert_digest has no entry for its identifiers. The query
     * must come back unauthorized, and its push must be refused with no row saved.
     */
    @Test
    void otherIssuerIsUnauthorizedAndItsPushRefused() throws Exception {
        KeyPair otherKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        X509Certificate otherCa = issue("CN=Other CA,C=CN", otherKey.getPrivate(), "CN=Other CA,C=CN", otherKey.getPublic(), true);
        X509Certificate otherUser = issue("CN=Other CA,C=CN", otherKey.getPrivate(), "CN=bob,C=CN",
                GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPublic(), false);

        assertTrue(askWithClient(otherUser, otherCa).contains("errMsg=unauthorized_request"));

        LDAPResponse response = sdk(Collections.singletonList(otherCa), otherKey, otherCa)
                .sendCertStatus(TBSIssueCRLReason.KEY_COMPROMISE, otherUser);
        assertFalse(response.isFlag());
        assertNull(stored(otherUser, otherCa));
    }

    /**
     * The test builds three certificates: the new key certified by the old CA, the old key
     * certified by the new CA, and a self-signed new root. Sending them must append the new root
     * to the temp list file so that it becomes a served CA.
     */
    @Test
    void updatedRootIsServed() throws Exception {
        KeyPair newKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        X509Certificate newWithNew = issue("CN=New CA,C=CN", newKey.getPrivate(), "CN=New CA,C=CN", newKey.getPublic(), true);
        X509Certificate oldWithNew = issue("CN=Test CA,C=CN", CA_KEY.getPrivate(), "CN=New CA,C=CN", newKey.getPublic(), true);
        X509Certificate newWithOld = issue("CN=New CA,C=CN", newKey.getPrivate(), "CN=Test CA,C=CN", CA_KEY.getPublic(), true);
        assertTrue(sdk(Collections.singletonList(CA_CERT), CA_KEY, CA_CERT)
                .updateRootCACertificateToOCSP(oldWithNew, newWithOld, newWithNew).isFlag());
        assertTrue(Files.exists(DIR.resolve("tempCa.p7b")));

        // the new root signs its pushes and issues the certificates they carry
        X509Certificate userCert = issue("CN=New CA,C=CN", newKey.getPrivate(), "CN=carol,C=CN",
                GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPublic(), false);
        // The push is signed with the new key and presents the new root first. It must be stored
        // and must resolve through the new root's identifier.
        assertTrue(sdk(Arrays.asList(newWithNew, CA_CERT), newKey, newWithNew)
                .sendCertStatus(TBSIssueCRLReason.SUPERSEDED, userCert).isFlag());
        assertEquals(1, stored(userCert, newWithNew).getCertStatus());
    }

    /**
     * The link test signs the Base64 of "OCSP". A signature by a served CA's key passes; one by an
     * unknown key gets the reason "bad request".
     */
    @Test
    void linkTestPassesOnlyForTheSignatureOfAServedCa() throws Exception {
        String url = "http://127.0.0.1:" + port + "/api/v1/ocspserver/pkixissue/test";
        String ocsp = Base64.toBase64String("OCSP".getBytes());
        LDAPCASDK sdk = sdk(Collections.singletonList(CA_CERT), CA_KEY, CA_CERT);

        assertTrue(sdk.run(GMSSLSM2SignUtils.signByBC(CA_KEY.getPrivate(), ocsp), url).isFlag());
        KeyPair otherKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        assertEquals("bad request", sdk.run(GMSSLSM2SignUtils.signByBC(otherKey.getPrivate(), ocsp), url).getReason());
    }

    @Test
    void chainWithoutRootIsSortedFromItsTop() throws Exception {
        KeyPair subKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        X509Certificate sub = issue("CN=Test CA,C=CN", CA_KEY.getPrivate(), "CN=Sub CA,C=CN", subKey.getPublic(), true);
        X509Certificate leaf = issue("CN=Sub CA,C=CN", subKey.getPrivate(), "CN=erin,C=CN",
                GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPublic(), false);
        // Even without the root in the list, sorting puts the intermediate above the leaf.
        assertArrayEquals(new X509Certificate[]{sub, leaf}, CertUtils.sortCertChain(Arrays.asList(leaf, sub)));
    }

    @Test
    void expiredCertificateStatusIsDeleted() throws Exception {
        long now = System.currentTimeMillis();
        // Valid from two days ago to one day ago, so its end_time is already past when the purge
        // runs.
        X509Certificate expired = GMSSLCertUtils.generateCertByBC("CN=Test CA,C=CN", "CN=dave,C=CN",
                BigInteger.valueOf(SERIAL.incrementAndGet()), new Date(now - 2 * 86400000L), new Date(now - 86400000L),
                CA_KEY.getPrivate(), GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPublic(), "SM3withSM2", null);
        X509Certificate valid = userCert();
        LDAPCASDK sdk = sdk(Collections.singletonList(CA_CERT), CA_KEY, CA_CERT);
        sdk.sendCertStatus(TBSIssueCRLReason.KEY_COMPROMISE, expired);
        sdk.sendCertStatus(TBSIssueCRLReason.KEY_COMPROMISE, valid);

        // The scheduled method is called directly instead of waiting for the cron trigger.
        delExpireCertService.delExpireCertService();
        assertNull(stored(expired, CA_CERT));
        assertEquals(1, stored(valid, CA_CERT).getCertStatus());
    }

    private LDAPCASDK sdk(List<X509Certificate> caCerts, KeyPair caKey, X509Certificate userCaCert) {
        // The SDK targets this responder's pkixissue endpoint with the given CA chain and key, and
        // carries the test signing certificate.
        LDAPCASDK sdk = new LDAPCASDK(caCerts, caKey, null, "http://127.0.0.1:" + port + "/api/v1/ocspserver/pkixissue",
                null, Collections.singletonList(SIGN_CERT));
        sdk.setUserCaCert(userCaCert);
        return sdk;
    }

    /**
     * Reads a row the way the responder does: a SHA-1 CertificateID identifier that reaches the
     * system-digest row through the join. Returns null when there is none.
     */
    private CertStatusModel stored(X509Certificate cert, X509Certificate issuer) throws Exception {
        CertificateID certId = new CertificateID(new GMSSLDigestCalculatorProvider().get(
                new AlgorithmIdentifier(CertificateID.HASH_SHA1.getAlgorithm())),
                new X509CertificateHolder(issuer.getEncoded()), cert.getSerialNumber());
        return certStatusDao.getCertStatus(CalcIssuerIdHashUtil.calcIssuerIdHash(certId), cert.getSerialNumber().toString(16));
    }

    /**
     * 运行OCSP客户端命令，返回其输出
     */
    private String askWithClient(X509Certificate userCert, X509Certificate issuerCert) throws Exception {
        return askWithClient(userCert, issuerCert, "http://127.0.0.1:" + port + "/ocsp");
    }

    private String askWithClient(X509Certificate userCert, X509Certificate issuerCert, String url) throws Exception {
        // A separate pair of PEM files is created in the config directory for each call, so
        // concurrent or repeated calls do not overwrite each other's inputs.
        Path user = Files.createTempFile(DIR, "user", ".pem");
        Path issuer = Files.createTempFile(DIR, "issuer", ".pem");
        CertUtils.writeObjToFile(userCert, user.toString());
        CertUtils.writeObjToFile(issuerCert, issuer.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is swapped for an autoflushing UTF-8 stream and restored in finally, even if
        // the client throws.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            // Runs the client's main method in this JVM as a non-web Spring application, with
            // SHA-1 CertIDs and the given responder URL.
            Application.main(new String[]{"--spring.main.web-application-type=none",
                    "--ocsp.http.url=" + url, "--ocsp.http.timeout=10000",
                    "--user.cert.path=" + user, "--issuer.cert.path=" + issuer, "--client.digest.alg=SHA1",
                    "--client.response.type=2", "--ocsp.ca.type=YUNHSM"});
        } finally {
            System.setOut(stdout);
        }
        // The output is decoded with the same UTF-8 charset used by the capture stream.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * 以GET向OCSP服务查询证书状态，返回DER编码的响应
     */
    private byte[] answer(X509Certificate userCert, Extensions extensions) throws Exception {
        CertificateID certId = new CertificateID(new GMSSLDigestCalculatorProvider().get(
                new AlgorithmIdentifier(CertificateID.HASH_SHA1.getAlgorithm())),
                new X509CertificateHolder(CA_CERT.getEncoded()), userCert.getSerialNumber());
        // A null extensions argument builds a request without any extensions.
        byte[] request = new OCSPReqBuilder().addRequest(certId).setRequestExtensions(extensions).build().getEncoded();
        return IOUtils.toByteArray(new URL("http://127.0.0.1:" + port + "/ocsp/" + Base64.toBase64String(request)).openStream());
    }

    /**
     * Every call makes a new key and takes the next serial, so each test gets a distinct
     * certificate.
     */
    private static X509Certificate userCert() throws Exception {
        return issue("CN=Test CA,C=CN", CA_KEY.getPrivate(), "CN=alice,C=CN",
                GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPublic(), false);
    }

    private static X509Certificate issue(String issuerDn, PrivateKey issuerKey, String subjectDn, PublicKey subjectKey,
                                         boolean ca) throws Exception {
        // CA certificates get a critical basicConstraints extension with cA true. End-entity
        // certificates get no extensions at all.
        List<Extension> extensions = ca ? Collections.singletonList(
                new Extension(Extension.basicConstraints, true, new BasicConstraints(true).getEncoded())) : null;
        long now = System.currentTimeMillis();
        return GMSSLCertUtils.generateCertByBC(issuerDn, subjectDn, BigInteger.valueOf(SERIAL.incrementAndGet()),
                new Date(now - 60000), new Date(now + 86400000L), issuerKey, subjectKey, "SM3withSM2", extensions);
    }

    /**
     * Writes a single certificate as PEM-armoured PKCS#7, the same format CaCertDigestServiceImpl
     * uses for the temp list file.
     */
    private static void writeP7b(String name, X509Certificate cert) throws Exception {
        Files.write(DIR.resolve(name), ("-----BEGIN PKCS7-----\n"
                + GMSSLX509Utils.createCertChainByCerts(Collections.singletonList(cert)) + "\n-----END PKCS7-----\n")
                .getBytes(StandardCharsets.US_ASCII));
    }
}
