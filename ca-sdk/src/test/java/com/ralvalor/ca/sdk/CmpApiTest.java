package com.ralvalor.ca.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.ralvalor.ca.constant.SdkErrorEnum;
import com.ralvalor.ca.pkcs7.Pkcs7Utils;
import com.ralvalor.ca.vo.FreeText;
import com.ralvalor.ca.vo.TempInfo;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.cache.RedisClient;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import redis.clients.jedis.JedisPool;

/**
 * CMP 签发请求经 /v1/cmp 的一次完整往返：测试内的HTTP服务按CA的方式（GET取随机数，POST收PKIMessage，
 * 应答Base64编码、CA私钥签名的PKIMessage）作答，事务信息存于redis。
 */
class CmpApiTest {

    private static final String CA_DN = "CN=Test CA,O=Test,C=CN";
    private static final String RA_DN = "CN=Test RA,O=Test,C=CN";

    private static HttpServer server;
    /** 服务证书由caCert签发、subjectAltName只有dNSName localhost的HTTPS服务 */
    private static HttpsServer httpsServer;
    private static JedisPool jedisPool;
    private static KeyPair caKeys;
    private static KeyPair raKeys;
    private static X509Certificate caCert;
    /** 下一次应答的方式：ok、reject、tamper */
    private static volatile String mode = "ok";
    private static final Map<String, byte[]> nonces = new ConcurrentHashMap<>();

    @BeforeAll
    static void start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        caKeys = generator.generateKeyPair();
        raKeys = generator.generateKeyPair();
        caCert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(CA_DN),
                BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), new X500Name(CA_DN),
                caKeys.getPublic()).addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
        jedisPool = new JedisPool("127.0.0.1", 6379);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler cmpHandler = exchange -> {
            byte[] out;
            int status = 200;
            try {
                if ("GET".equals(exchange.getRequestMethod())) {
                    String transId = exchange.getRequestURI().getQuery().substring("transId=".length());
                    byte[] nonce = new byte[16];
                    new java.security.SecureRandom().nextBytes(nonce);
                    nonces.put(transId, nonce);
                    out = Base64.encode(nonce);
                } else {
                    out = Base64.encode(answer(PKIMessage.getInstance(read(exchange.getRequestBody()))).getEncoded());
                }
            } catch (Exception e) {
                status = 400;
                out = "{\"errCode\":10002,\"errMsg\":\"illegal_request_parameter\"}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        };
        server.createContext("/v1/cmp", cmpHandler);
        server.start();

        KeyPair serverKeys = generator.generateKeyPair();
        X509Certificate serverCert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                caCert, BigInteger.valueOf(3), new Date(), new Date(System.currentTimeMillis() + 86400000L),
                new X500Name("CN=ca.server,O=Test,C=CN"), serverKeys.getPublic())
                .addExtension(Extension.subjectAlternativeName, false,
                        new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", serverKeys.getPrivate(), "123456".toCharArray(),
                new X509Certificate[]{serverCert, caCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "123456".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        httpsServer.createContext("/v1/cmp", cmpHandler);
        httpsServer.start();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        httpsServer.stop(0);
        jedisPool.close();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * 按CA的检查和应答方式处理签发请求：验RA签名和随机数，签发证书并以cp应答
     */
    private static PKIMessage answer(PKIMessage request) throws Exception {
        PKIHeader header = request.getHeader();
        String transId = new String(header.getTransactionID().getOctets());
        assertTrue(java.util.Arrays.equals(nonces.get(transId), header.getRecipNonce().getOctets()));
        assertTrue(verify(raKeys.getPublic(), CmpApi.protectedBytes(header, request.getBody()),
                request.getProtection().getBytes()));
        FreeText freeText = JSON.parseObject(header.getFreeText().getStringAt(0).getString(), FreeText.class);
        assertEquals("temp-01", freeText.getTempInfo().getTempNo());
        assertEquals("ra01", freeText.getRaSignSn());

        CertTemplate template = CertReqMessages.getInstance(request.getBody().getContent()).toCertReqMsgArray()[0]
                .getCertReq().getCertTemplate();
        long reqId = CertReqMessages.getInstance(request.getBody().getContent()).toCertReqMsgArray()[0]
                .getCertReq().getCertReqId().getValue().longValue();
        CertRepMessage rep;
        if ("reject".equals(mode)) {
            rep = new CertRepMessage(null, new CertResponse[]{new CertResponse(new ASN1Integer(reqId),
                    new PKIStatusInfo(PKIStatus.rejection, new PKIFreeText("接收者DN与CA的DN不一致"),
                            new PKIFailureInfo(19012)), null, null)});
        } else {
            Certificate userCert = new JcaX509v3CertificateBuilder(new X500Name(CA_DN), BigInteger.valueOf(2),
                    new Date(), new Date(System.currentTimeMillis() + 86400000L), template.getSubject(),
                    java.security.KeyFactory.getInstance("RSA").generatePublic(
                            new java.security.spec.X509EncodedKeySpec(template.getPublicKey().getEncoded())))
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())).toASN1Structure();
            rep = new CertRepMessage(null, new CertResponse[]{new CertResponse(new ASN1Integer(reqId),
                    new PKIStatusInfo(PKIStatus.granted), new CertifiedKeyPair(new CertOrEncCert(
                    new CMPCertificate(userCert))), null)});
        }
        PKIHeaderBuilder builder = new PKIHeaderBuilder(PKIHeader.CMP_1999, header.getRecipient(), header.getSender());
        builder.setSenderNonce(header.getSenderNonce());
        builder.setRecipNonce(new DEROctetString(nonces.get(transId)));
        builder.setTransactionID(header.getTransactionID());
        builder.setProtectionAlg(new AlgorithmIdentifier(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.sha256WithRSAEncryption));
        PKIHeader repHeader = builder.build();
        PKIBody body = new PKIBody(PKIBody.TYPE_CERT_REP, rep);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(caKeys.getPrivate());
        signature.update(CmpApi.protectedBytes(repHeader, body));
        byte[] sign = signature.sign();
        if ("tamper".equals(mode)) {
            sign[0] ^= 1;
        }
        return new PKIMessage(repHeader, body, new DERBitString(sign),
                new CMPCertificate[]{new CMPCertificate(Certificate.getInstance(caCert.getEncoded()))});
    }

    private static boolean verify(java.security.PublicKey key, byte[] data, byte[] sign) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(sign);
    }

    private CmpApi cmpApi() {
        return cmpApi("127.0.0.1", server.getAddress().getPort(), false);
    }

    private CmpApi cmpApi(String host, int port, boolean https) {
        return new CmpApi(raKeys.getPrivate().getEncoded(), new X509Certificate[]{caCert}, caCert, host,
                port, "ra01", "SHA256withRSA", https, false,
                new RedisClient(jedisPool), 60);
    }

    private SdkResult issue(String transId) {
        return issue(cmpApi(), transId);
    }

    private SdkResult issue(CmpApi cmpApi, String transId) {
        return cmpApi.sendIssuerCertReqMessages(null, 1, transId, RA_DN, CA_DN, 365,
                new TempInfo("temp-01", null), Base64.toBase64String(raKeys.getPublic().getEncoded()), null,
                "SHA256withRSA", "CN=user01,O=Test,C=CN", 1);
    }

    @Test
    void issueRoundTripGivesCertificateAndChainFromCa() throws Exception {
        mode = "ok";
        SdkResult result = issue("ca-sdk-test-" + System.nanoTime());
        assertTrue(result.isSuccess(), String.valueOf(result));
        UserCertInfo info = (UserCertInfo) result.getInfo();
        X509Certificate cert = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(Base64.decode(info.getSignCert())));
        // the RA writes the DN leaf first; the request carries it in certificate order, C first
        assertEquals("C=CN,O=Test,CN=user01", X500Name.getInstance(cert.getSubjectX500Principal().getEncoded())
                .toString());
        assertEquals(caCert, Pkcs7Utils.resolveCertChain(info.getExtraCertsP7b()).get(0));
    }

    @Test
    void caRejectionAndBadResponsesAreReportedAsErrors() {
        mode = "reject";
        SdkResult rejected = issue("ca-sdk-test-" + System.nanoTime());
        assertFalse(rejected.isSuccess());
        assertEquals(19012, rejected.getErrorBean().getErrCode());
        assertEquals("接收者DN与CA的DN不一致", rejected.getErrorBean().getErrMsg());

        mode = "tamper";
        SdkResult tampered = issue("ca-sdk-test-" + System.nanoTime());
        assertEquals(SdkErrorEnum.CA_RESPONSE_SIGN_ERROR.code, tampered.getErrorBean().getErrCode());

        SdkResult noTrans = cmpApi().sendCertConfirmContent(1, "ca-sdk-test-unknown-" + System.nanoTime(), RA_DN,
                CA_DN, caCert);
        assertEquals(SdkErrorEnum.TRANS_ID_NOT_EXIST.code, noTrans.getErrorBean().getErrCode());
        assertNotNull(noTrans.getErrorBean().getErrMsg());
    }

    @Test
    void httpsChecksTheCaServerHostName() {
        mode = "ok";
        int port = httpsServer.getAddress().getPort();
        // 服务证书只含主机名localhost：按IP地址访问不认该证书，按主机名访问成功
        SdkResult byIp = issue(cmpApi("127.0.0.1", port, true), "ca-sdk-test-" + System.nanoTime());
        assertFalse(byIp.isSuccess());
        assertEquals(SdkErrorEnum.CONNECT_CA_EXCEPTION.code, byIp.getErrorBean().getErrCode());
        SdkResult byName = issue(cmpApi("localhost", port, true), "ca-sdk-test-" + System.nanoTime());
        assertTrue(byName.isSuccess(), String.valueOf(byName));
    }
}
