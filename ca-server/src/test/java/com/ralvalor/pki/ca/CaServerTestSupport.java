package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.ca.sdk.CmpApi;
import com.ralvalor.ca.sdk.SdkResult;
import com.ralvalor.ca.vo.TempInfo;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.securitymanager.service.cache.InitCaInfo;
import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.utils.JsonMapper;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;

import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The CA as it starts (one Spring context for every test class, on a random port for the RA's SDK): MariaDB
 * database t_ca_server (dropped first), Redis, config.path target/ca-test/, the publishing crons every two seconds.
 * Console requests go through MockMvc with the filters (content caching, Shiro) and aspects as over HTTP, uploads
 * the routes read as files over the real port; admins sign them the way AuditSignAspect checks them.
 */
@SpringBootTest(classes = CaServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "config.path=target/ca-test/",
        "system.flag=t_ca_server",
        "db.master.url=jdbc:mysql://127.0.0.1:3306/t_ca_server?createDatabaseIfNotExist=true&useSSL=false&useUnicode=true&characterEncoding=utf8",
        "spring.redis.url=127.0.0.1:6379",
        "task.cert.publish.cron=*/2 * * * * ?",
        "task.cert.status.update.cron=*/2 * * * * ?"})
@AutoConfigureMockMvc
public abstract class CaServerTestSupport {

    protected static final String BASE_DN = "C=CN";

    /** the DN of the RA server certificate of CertificateTest, as the RA writes it */
    protected static final String RA_DN = "C=CN,O=RA1,CN=ra1.server";

    /** role type (RoleTypeEnum) -> admin, filled by the init wizard */
    protected static final Map<Integer, Admin> ADMINS = new HashMap<>();

    static {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "pki", "pki");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS t_ca_server");
            FileUtils.deleteDirectory(new File("target/ca-test"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected ApplicationContext context;

    @LocalServerPort
    protected int port;

    @Autowired
    protected TestRestTemplate rest;

    /**
     * An administrator: its SM2 signing key, certificate serial and Shiro session cookie once logged in.
     */
    protected static class Admin {
        final KeyPair signKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        final String dn;
        String sn;
        String sessionId;

        Admin(String dn) throws Exception {
            this.dn = dn;
        }
    }

    /**
     * Runs the init wizard once: licence refused, then (test code) the state a passed check leaves, no HSM, base
     * DN, SM2 root CA, CA server certificate, data key, the four administrators, restart (the start-up runner again).
     */
    protected void initialised() throws Exception {
        if (!ADMINS.isEmpty()) {
            return;
        }
        PassedLicence.apply(context);
        ok(call(null, HttpMethod.DELETE, "/v1/init/hsm", null, null));
        ok(call(null, HttpMethod.POST, "/v1/init/baseConfig", null, map("rootDn", "CN")));
        ok(call(null, HttpMethod.POST, "/v1/init/rootCa/Cert", null,
                map("dn", "CN=Test Root CA," + BASE_DN, "validity", 3650, "keyAlg", 2)));
        ok(call(null, HttpMethod.POST, "/v1/init/caserver/cert", null, map("dn", "CN=ca.server," + BASE_DN,
                "validity", 1825, "subjectAlternativeName", map("attrType", "2", "attrValue", "localhost"))));
        ok(call(null, HttpMethod.POST, "/v1/init/encrypt/localkey", null, null));
        ok(call(null, HttpMethod.POST, "/v1/init/encrypt/key", null, map()));
        issueAdmin(1, "superadmin");
        issueAdmin(4, "auditadmin");
        ok(call(null, HttpMethod.PUT, "/v1/init/step/6", null, null));
        issueAdmin(2, "bizadmin");
        issueAdmin(5, "auditor");
        ok(call(null, HttpMethod.PUT, "/v1/init/step/7", null, null));
        ok(call(null, HttpMethod.GET, "/v1/init/server/restart", null, null));
        // the restart the wizard ends with: the start-up runner loads the CA (its key pair, settings) as at a start
        context.getBean(InitCaInfo.class).run();
        PassedLicence.apply(context);
    }

    private void issueAdmin(int type, String cn) throws Exception {
        Admin admin = new Admin("CN=" + cn + "," + BASE_DN);
        Map<String, Object> cert = json(ok(call(null, HttpMethod.POST, "/v1/init/admin/cert", null, adminCertRequest(admin, type, 365))));
        admin.sn = (String) cert.get("signSn");
        ok(call(null, HttpMethod.POST, "/v1/init/cert/status/ack", null,
                map("signSn", admin.sn, "encCert", encCert((String) cert.get("encSn")))));
        ADMINS.put(type, admin);
    }

    /**
     * The issued encryption certificate of an admin pair (the admin's USB key opens it from the envelope in the
     * response; here it is read back from the CA's store).
     */
    protected String encCert(String encSn) {
        Long id = context.getBean(ManagerCertDao.class).getManagerCertsBySnNotAck(encSn).getId();
        return context.getBean(ManagerCertDataDao.class).queryManagerCertDataById(id).getData();
    }

    /**
     * The body an admin certificate request carries: DN, P10 of the signing key, the encryption public key (the
     * raw point a USB key exports).
     */
    protected static Map<String, Object> adminCertRequest(Admin admin, int type, int validity) throws Exception {
        return certRequest(admin, type, validity, false);
    }

    /**
     * As adminCertRequest; a server's encryption key goes as the whole SubjectPublicKeyInfo.
     */
    protected static Map<String, Object> certRequest(Admin admin, int type, int validity, boolean server) throws Exception {
        byte[] p10 = new JcaPKCS10CertificationRequestBuilder(new X500Name(admin.dn), admin.signKeyPair.getPublic())
                .build(new JcaContentSignerBuilder("SM3WITHSM2").setProvider("BC").build(admin.signKeyPair.getPrivate()))
                .getEncoded();
        KeyPair encKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        byte[] encPoint = server ? encKeyPair.getPublic().getEncoded()
                : SubjectPublicKeyInfo.getInstance(encKeyPair.getPublic().getEncoded()).getPublicKeyData().getBytes();
        return map("dn", admin.dn, "p10", Base64.toBase64String(p10), "subjectPublicKeyInfo", Base64.toBase64String(encPoint),
                "validity", validity, "type", type);
    }

    /**
     * Certificate login: challenge, then the challenge signed as PKCS#7; keeps the session cookie.
     */
    protected Admin login(int type) throws Exception {
        initialised();
        Admin admin = ADMINS.get(type);
        if (null == admin.sessionId) {
            MockHttpServletResponse challenge = ok(call(admin, HttpMethod.GET, "/v1/login/challenge", null, null));
            admin.sessionId = sessionId(challenge);
            String text = (String) json(challenge).get("challenge");
            ok(call(admin, HttpMethod.POST, "/v1/login", null, map("sign", pkcs7(admin, text.getBytes(StandardCharsets.UTF_8)))));
        }
        return admin;
    }

    /**
     * A request as the admin console sends it: the admin's session cookie and, when signing, the sn, timestamp
     * and sign headers over [uri + query values + body values (sorted by key) + timestamp].
     */
    protected MockHttpServletResponse call(Admin admin, HttpMethod method, String uri, Map<String, ?> query,
                                           Map<String, ?> body) throws Exception {
        StringBuilder content = new StringBuilder(uri);
        UriComponentsBuilder target = UriComponentsBuilder.fromPath(uri);
        if (null != query) {
            for (Map.Entry<String, ?> item : new TreeMap<>(query).entrySet()) {
                target.queryParam(item.getKey(), item.getValue());
                content.append(item.getValue());
            }
        }
        MockHttpServletRequestBuilder builder = request(method, target.encode().build().toUri());
        if (null != body) {
            String json = JsonMapper.alwaysMapper().toJson(body);
            builder.contentType(MediaType.APPLICATION_JSON).content(json);
            for (Map.Entry<String, ?> item : new TreeMap<>(body).entrySet()) {
                String value = null == item.getValue() ? "" : JsonMapper.alwaysMapper().toJson(item.getValue());
                content.append(value.startsWith("\"") ? value.substring(1, value.length() - 1) : value);
            }
        }
        return send(admin, builder, content);
    }

    /**
     * A multipart upload (the file is not part of the signed text, only the form fields are, and there are none).
     */
    protected MockHttpServletResponse upload(Admin admin, String uri, String part, String fileName, byte[] data) throws Exception {
        return send(admin, multipart(uri).file(new MockMultipartFile(part, fileName, "application/octet-stream", data)),
                new StringBuilder(uri));
    }

    /**
     * A multipart form over the CA's real port, for the routes that read the uploaded parts as files (which
     * MockMvc does not give them): the form fields are signed, the files are not.
     */
    protected ResponseEntity<String> uploadOverHttp(Admin admin, String uri, Map<String, ?> fields, Map<String, byte[]> files)
            throws Exception {
        StringBuilder content = new StringBuilder(uri);
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        for (Map.Entry<String, ?> item : new TreeMap<>(fields).entrySet()) {
            form.add(item.getKey(), String.valueOf(item.getValue()));
            content.append(item.getValue());
        }
        for (final Map.Entry<String, byte[]> file : files.entrySet()) {
            form.add(file.getKey(), new ByteArrayResource(file.getValue()) {
                @Override
                public String getFilename() {
                    return file.getKey() + ".cer";
                }
            });
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        signedHeaders(admin, content).forEach(headers::add);
        headers.add(HttpHeaders.COOKIE, "JSESSIONID=" + admin.sessionId);
        return rest.exchange(uri, HttpMethod.POST, new HttpEntity<>(form, headers), String.class);
    }

    private MockHttpServletResponse send(Admin admin, MockHttpServletRequestBuilder builder, StringBuilder content) throws Exception {
        if (null != admin) {
            signedHeaders(admin, content).forEach(builder::header);
            if (null != admin.sessionId) {
                builder.cookie(new javax.servlet.http.Cookie("JSESSIONID", admin.sessionId));
            }
        }
        return mvc.perform(builder).andReturn().getResponse();
    }

    /** The sn, timestamp and sign headers over the signed text (the timestamp is appended to it). */
    private static Map<String, String> signedHeaders(Admin admin, StringBuilder content) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis());
        content.append(timestamp);
        String source = URLEncoder.encode(content.toString().replace(" ", "").replace("\r", "").replace("\\r", "")
                .replace("\n", "").replace("\\n", "").replace("\\\"", "\""), "UTF-8");
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("sn", admin.sn);
        headers.put("timestamp", timestamp);
        headers.put("sign", pkcs7(admin, source.getBytes(StandardCharsets.UTF_8)));
        return headers;
    }

    /** An SM2 template saved, enabled and read back. */
    protected Map<String, Object> template(Admin admin, Map<String, Object> fields) throws Exception {
        Map<String, Object> body = map("keyAlg", 2, "keySize", 256, "signAlg", "1", "keyLocation", 1, "certPatterm", 1,
                "baseDn", BASE_DN, "issueCertType", 2);
        body.putAll(fields);
        ok(call(admin, HttpMethod.POST, "/v1/template/info", null, body));
        Map<String, Object> page = json(ok(call(admin, HttpMethod.GET, "/v1/template/list", map("pageNo", 1, "pageSize", 10,
                "name", fields.get("name")), null)));
        Map<?, ?> saved = (Map<?, ?>) ((List<?>) page.get("datas")).get(0);
        String code = (String) saved.get("code");
        ok(call(admin, HttpMethod.PUT, "/v1/template/status", null, map("code", code, "status", 2)));
        Map<String, Object> detail = json(ok(call(admin, HttpMethod.GET, "/v1/template/" + code + "/detail", null, null)));
        assertEquals(2, detail.get("status"), detail.toString());
        detail.put("id", saved.get("id"));
        return detail;
    }

    /** The RA's CMP and open-API client, signing with the RA server key. */
    protected CmpApi ra(Admin raServer) throws Exception {
        return new CmpApi(raServer.signKeyPair.getPrivate().getEncoded(), null, rootCert(), "127.0.0.1", port, raServer.sn,
                "SM3withSM2", false, false, context.getBean(RedisClient.class), 600);
    }

    protected static X509Certificate rootCert() {
        CaInfoVO caInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        return caInfo.getCaCert();
    }

    /** The root CA's DN in X.500 order, as the RA names the CA in its CMP messages. */
    protected static String caDn() {
        return X500Name.getInstance(rootCert().getSubjectX500Principal().getEncoded()).toString();
    }

    /**
     * A user certificate issued over CMP by the RA of CertificateTest (ra1, DNs in X.500 order) and confirmed.
     */
    protected UserCertInfo issueOverCmp(CmpApi ra, String transId, String templateCode, KeyPair userKey, String cn)
            throws Exception {
        String caDn = caDn();
        SdkResult issued = ra.sendIssuerCertReqMessages(false, 1, transId, RA_DN, caDn, 365, new TempInfo(templateCode),
                Base64.toBase64String(userKey.getPublic().getEncoded()), null, "SM3withSM2", "C=CN,O=RA1,CN=" + cn, null);
        assertTrue(issued.isSuccess(), issued.toString());
        UserCertInfo info = (UserCertInfo) issued.getInfo();
        assertTrue(ra.sendCertConfirmContent(1, transId, RA_DN, caDn, CertUtil.getCertFromStr(info.getSignCert())).isSuccess());
        return info;
    }

    protected static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Waits (at most a minute) until something listens on the port of this machine. */
    protected static void waitForPort(int port, String what) throws Exception {
        for (int i = 0; i < 240; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(250);
            }
        }
        throw new IllegalStateException(what + " did not start on port " + port);
    }

    /**
     * PKCS#7 SignedData (SM2 with SM3) carrying the signed text, as the admin's USB key makes it.
     */
    protected static String pkcs7(Admin admin, byte[] text) throws Exception {
        byte[] signature = GMSSLSM2SignUtils.signByBC(admin.signKeyPair.getPrivate(), text);
        SignerInfo signerInfo = new SignerInfo(new ASN1Integer(1),
                new IssuerAndSerialNumber(new X500Name(admin.dn), new BigInteger(admin.sn, 16)),
                new AlgorithmIdentifier(GMObjectIdentifiers.sm3), null, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign),
                new DEROctetString(signature), null);
        SignedData signedData = new SignedData(new ASN1Integer(1), new DERSet(new AlgorithmIdentifier(GMObjectIdentifiers.sm3)),
                new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(text)), null, null, new DERSet(signerInfo));
        return Base64.toBase64String(new ContentInfo(PKCSObjectIdentifiers.signedData, signedData).getEncoded("DER"));
    }

    protected static MockHttpServletResponse ok(MockHttpServletResponse response) throws Exception {
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return response;
    }

    protected static Map<String, Object> json(MockHttpServletResponse response) throws Exception {
        String text = response.getContentAsString(StandardCharsets.UTF_8);
        return text.isEmpty() ? Collections.emptyMap()
                : JsonMapper.alwaysMapper().fromJson(text, new TypeReference<Map<String, Object>>() {
        });
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String sessionId(MockHttpServletResponse response) {
        List<String> cookies = new ArrayList<>(response.getHeaders("Set-Cookie"));
        for (String cookie : cookies) {
            if (cookie.startsWith("JSESSIONID=")) {
                return cookie.substring("JSESSIONID=".length(), cookie.indexOf(';'));
            }
        }
        throw new IllegalStateException("no session cookie: " + cookies);
    }
}
