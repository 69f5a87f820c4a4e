/*
 * Base for the end-to-end tests. It starts the whole application on a random port with properties
 * from TestEnv and offers helpers for the wizard, challenge login and JSON or multipart requests.
 * init runs the wizard only when the server reports it incomplete, and it stores the issued admin
 * key and certificate in static fields. login needs those fields, so it always calls init first.
 * Every client gets its own cookie store, so each session belongs to a single client.
 */
package com.ralvalor.pki;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.common.bean.LicenseInfo;
import com.ralvalor.pki.common.config.Cache;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.IsOrNotEnum;
import com.ralvalor.pki.service.util.CertUtil;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 启动整个系统（随机端口），经HTTP完成初始化向导及管理员登录
 */
@SpringBootTest(classes = CamsApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "logging.file.path=target/test-logs")
abstract class CamsTestBase {

    /** 初始化时签发的超级管理员证书及其密钥 */
    static KeyPair adminKey;

    /**
     * Set together with adminKey in init. login signs with both, so they must come from the same
     * wizard run in this JVM.
     */
    static X509Certificate adminCert;

    /**
     * The actual random port and the context path together form the root URI of every client.
     */
    @LocalServerPort
    int port;

    @Value("${server.servlet.context-path}")
    String contextPath;

    @Autowired
    RestTemplateBuilder builder;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        // Hands the registry to TestEnv so its properties are in place before the application
        // context starts.
        TestEnv.register(registry);
    }

    TestRestTemplate client() {
        // Each call builds a new client with its own cookies, so sessions are never shared between
        // clients. Relative paths resolve against the root URI.
        return new TestRestTemplate(builder.rootUri("http://127.0.0.1:" + port + contextPath), null, null,
                TestRestTemplate.HttpClientOption.ENABLE_COOKIES);
    }

    /**
     * 初始化向导（未完成时）：数据库、基本配置（根CA）、SM2根CA、超级管理员证书、重启
     */
    synchronized JSONObject init() throws Exception {
        TestRestTemplate client = client();
        JSONObject status = JSON.parseObject(client.getForObject("/v1/init/systemInfo", String.class));
        // When the system is already initialised the wizard is skipped, and adminKey and adminCert
        // keep the values from the earlier run.
        if (IsOrNotEnum.IS.value == status.getIntValue("initComplete")) {
            return status;
        }
        Map<String, Object> db = new HashMap<>();
        db.put("ip", "127.0.0.1");
        db.put("port", 3306);
        db.put("dbName", "t_006_pki");
        db.put("userName", "pki");
        db.put("password", "pki");
        // The database settings are tested before they are saved, and both calls send the same
        // map.
        ok(send(client, HttpMethod.POST, "/v1/init/testConnection", db));
        ok(send(client, HttpMethod.POST, "/v1/init/dbConfig", db));
        ok(send(client, HttpMethod.POST, "/v1/init/systemInfo", JSON.parseObject(
                "{\"caType\":1,\"caName\":\"Test CA\",\"cryptModule\":1}")));
        ok(send(client, HttpMethod.POST, "/v1/init/rootCA", JSON.parseObject(
                "{\"dn\":\"CN=Test Root,O=Test Org,C=CN\",\"validity\":10,\"alg\":2}")));
        // The admin key is generated locally and only its P10 is sent. The returned certificate is
        // kept with the key for signing logins.
        adminKey = CertUtil.generateKeyPair(AlgTypeEnum.RSA.alg, 2048);
        Map<String, Object> admin = new HashMap<>();
        admin.put("name", "admin");
        admin.put("cardNo", "card-admin");
        admin.put("p10", p10("admin", adminKey));
        admin.put("validity", 1);
        ResponseEntity<String> issued = ok(send(client, HttpMethod.POST, "/v1/init/systemAdmin/cert", admin));
        adminCert = CertUtil.readCert(JSON.parseObject(issued.getBody()).getString("cert"));
        // Restart is the last wizard step. The status is then read again so callers see the values
        // after the restart.
        ok(client.getForEntity("/v1/init/restart", String.class));
        return JSON.parseObject(client.getForObject("/v1/init/systemInfo", String.class));
    }

    /**
     * 挑战值签名登录，返回带会话的客户端
     */
    TestRestTemplate login() throws Exception {
        init();
        TestRestTemplate client = client();
        // The challenge is fetched and signed on the same client, so the signature is checked
        // against this session's challenge.
        String challenge = JSON.parseObject(client.getForObject("/v1/login/challenge", String.class))
                .getString("challenge");
        ok(send(client, HttpMethod.POST, "/v1/login", Collections.singletonMap("sign", sign(challenge, adminKey,
                adminCert))));
        return client;
    }

    /**
     * Builds an attached CMS SignedData over the content's bytes in the platform default charset,
     * signed with SHA256withRSA through the BC provider, and embeds the signer certificate.
     * Returns the DER encoding in Base64. Needs an RSA private key and BC registered as a
     * provider.
     */
    static String sign(String content, KeyPair key, X509Certificate cert) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
                .setProvider("BC").build()).build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC")
                .build(key.getPrivate()), cert));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        return Base64.toBase64String(generator.generate(new CMSProcessableByteArray(content.getBytes()), true)
                .getEncoded());
    }

    static String p10(String cn, KeyPair keyPair) throws Exception {
        // The cn is inserted into CN= as given, so a comma or equals sign in it would change the
        // DN.
        return CertUtil.toPem("CERTIFICATE REQUEST", CertUtil.generateP10(new X500Name("CN=" + cn), keyPair)
                .getEncoded());
    }

    /**
     * 测试代码置入授权校验通过后的状态
     */
    static void grantLicense() {
        // The licence is valid from the epoch until one day from now. The static field is read by
        // the server running in this JVM.
        Cache.license = new LicenseInfo("test", new Date(0), new Date(System.currentTimeMillis() + 86400000L), 1000);
    }

    /**
     * Serialises the body with fastjson and sends no body for null. TestRestTemplate returns 4xx
     * and 5xx responses instead of throwing, so callers can assert those status codes.
     */
    static ResponseEntity<String> send(TestRestTemplate client, HttpMethod method, String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return client.exchange(path, method, new HttpEntity<>(null == body ? null : JSON.toJSONString(body),
                headers), String.class);
    }

    static <T> ResponseEntity<T> multipart(TestRestTemplate client, String path, Map<String, Object> fields,
                                           Class<T> type) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object value = field.getValue();
            // Byte arrays become resources with a filename, because a part without one is not sent
            // as a file upload. Every other value is sent as a plain form field.
            form.add(field.getKey(), value instanceof byte[] ? new ByteArrayResource((byte[]) value) {
                @Override
                public String getFilename() {
                    return field.getKey() + ".bin";
                }
            } : value);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return client.postForEntity(path, new HttpEntity<>(form, headers), type);
    }

    /**
     * Fails with the body as the message unless the status is exactly 200, and otherwise returns
     * the response so the call can be chained.
     */
    static <T> ResponseEntity<T> ok(ResponseEntity<T> response) {
        assertEquals(200, response.getStatusCodeValue(), String.valueOf(response.getBody()));
        return response;
    }
}
