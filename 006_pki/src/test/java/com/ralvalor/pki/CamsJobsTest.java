/*
 * End-to-end tests that drive the running system over HTTP, one business area per test, using the
 * base class's wizard, login and request helpers. Each test starts with init or login, so
 * whichever runs first completes initialisation and later ones reuse it. State in the shared
 * database and in the static Cache, such as the licence, carries over from one test to the next.
 * Results are parsed with fastjson, and some are cross-checked with direct JDBC queries. A second
 * HTTPS connector on a free port serves the SDK test.
 */
package com.ralvalor.pki;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.cams.SdkService;
import com.ralvalor.pki.cams.core.Result;
import com.ralvalor.pki.cams.request.IssueCertReq;
import com.ralvalor.pki.cams.request.RegisterUserReq;
import com.ralvalor.pki.cams.request.RevokeCertReq;
import com.ralvalor.pki.cams.response.IssueCertResp;
import com.ralvalor.pki.cams.response.QueryCertResp;
import com.ralvalor.pki.cams.response.RegisterUserResp;
import com.ralvalor.pki.common.config.Cache;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.CaAlgInfoEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.service.util.CertUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.catalina.connector.Connector;
import org.apache.coyote.http11.AbstractHttp11Protocol;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StreamUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 各项业务经HTTP的测试，每项一个
 */
@Import(CamsJobsTest.HttpsConnector.class)
class CamsJobsTest extends CamsTestBase {

    /**
     * Chosen when the class loads, before the Spring context starts, so the connector customizer
     * and the SDK client both use the same port number.
     */
    private static final int HTTPS_PORT = freePort();

    /**
     * 另开HTTPS端口（TLSv1.2，测试时产生的RSA自签名证书），供开放接口SDK以HTTPS调用
     */
    @TestConfiguration
    static class HttpsConnector {

        /**
         * Builds a one-day self-signed RSA certificate for CN=localhost and saves it with its key
         * in a temporary PKCS12 file. Returns a customizer that adds a TLS connector using that
         * keystore next to the normal HTTP port.
         */
        @Bean
        WebServerFactoryCustomizer<TomcatServletWebServerFactory> httpsConnector() throws Exception {
            KeyPair keyPair = CertUtil.generateKeyPair(AlgTypeEnum.RSA.alg, 2048);
            // The same key pair is used for signing and as the subject key. Validity runs from now
            // for 86400000 ms, which is one day.
            X509Certificate cert = CertUtil.issueCert(null, keyPair.getPrivate(), AlgTypeEnum.RSA.alg,
                    new X500Name("CN=localhost"), keyPair.getPublic(), BigInteger.ONE, new Date(),
                    new Date(System.currentTimeMillis() + 86400000L), false, KeyUsage.digitalSignature
                            | KeyUsage.keyEncipherment);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Loading with a null stream creates an empty keystore, and this must happen before
            // any entry can be set.
            keyStore.load(null, null);
            keyStore.setKeyEntry("server", keyPair.getPrivate(), "changeit".toCharArray(),
                    new java.security.cert.Certificate[]{cert});
            // The keystore is written to disk first because Tomcat is given a file path to read,
            // not the in-memory object.
            Path file = Files.createTempFile("server", ".p12");
            try (OutputStream out = Files.newOutputStream(file)) {
                keyStore.store(out, "changeit".toCharArray());
            }
            // Spring Boot runs this lambda while it configures the Tomcat factory, so the extra
            // connector exists from the moment the server starts.
            return factory -> {
                Connector connector = new Connector();
                connector.setPort(HTTPS_PORT);
                connector.setScheme("https");
                connector.setSecure(true);
                ((AbstractHttp11Protocol<?>) connector.getProtocolHandler()).setSSLEnabled(true);
                SSLHostConfig sslHostConfig = new SSLHostConfig();
                SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(sslHostConfig,
                        SSLHostConfigCertificate.Type.RSA);
                certificate.setCertificateKeystoreFile(file.toString());
                // This password must match the one used when the keystore was stored above.
                certificate.setCertificateKeystorePassword("changeit");
                sslHostConfig.addCertificate(certificate);
                connector.addSslHostConfig(sslHostConfig);
                factory.addAdditionalTomcatConnectors(connector);
            };
        }
    }

    @Test
    void initWizardCompletesAndStepsAreGated() throws Exception {
        JSONObject status = init();
        assertEquals(1, status.getIntValue("initComplete"));
        // The expected base DN is the wizard's root DN, CN=Test Root,O=Test Org,C=CN, with its CN
        // removed.
        assertEquals("O=Test Org,C=CN", status.getString("baseDn"));
        // Once initialisation is complete, a second root CA request is refused with 400 and
        // errorCode 10101.
        ResponseEntity<String> again = send(client(), HttpMethod.POST, "/v1/init/rootCA",
                JSON.parseObject("{\"dn\":\"CN=Other,C=CN\",\"alg\":2}"));
        assertEquals(400, again.getStatusCodeValue());
        assertEquals(10101, JSON.parseObject(again.getBody()).getIntValue("errorCode"));
        // For the malformed chain upload only the error code is asserted, not the HTTP status.
        ResponseEntity<String> chain = multipart(client(), "/v1/init/subCA/certChain",
                Collections.singletonMap("certChain", "not a chain".getBytes()), String.class);
        assertEquals(10101, JSON.parseObject(chain.getBody()).getIntValue("errorCode"));
        // Reads the server's static Cache directly, which works because the application runs in
        // the same JVM as the test.
        assertTrue(null != Cache.caInfo.get(CaAlgInfoEnum.getCaAlgInfoEnum(SystemEnum.USER_SYSTEM,
                AlgTypeEnum.SM2.alg)));
    }

    @Test
    void adminLogsInWithSignedChallengeAndLogsOut() throws Exception {
        init();
        TestRestTemplate stranger = client();
        // Fetching the challenge opens a session for this cookie-enabled client, so the bad login
        // below is sent on a session that has already asked for a challenge.
        stranger.getForObject("/v1/login/challenge", String.class);
        KeyPair other = CertUtil.generateKeyPair(AlgTypeEnum.RSA.alg, 2048);
        // A different string is signed with an unrelated key while the admin certificate is
        // presented, so the signature cannot verify and login must fail with 400.
        assertEquals(400, send(stranger, HttpMethod.POST, "/v1/login", Collections.singletonMap("sign",
                sign("not-the-challenge", other, adminCert))).getStatusCodeValue());

        TestRestTemplate admin = login();
        assertEquals("admin", JSON.parseObject(admin.getForObject("/v1/login/test", String.class)).getString("name"));
        ok(send(admin, HttpMethod.DELETE, "/v1/logout", null));
        // The client still sends its cookie after logout, yet a protected endpoint answers 401,
        // which shows the session was ended on the server.
        assertEquals(401, admin.getForEntity("/v1/system/admin", String.class).getStatusCodeValue());
    }

    @Test
    void adminsAndRolesAreManaged() throws Exception {
        TestRestTemplate admin = login();
        // The role creation response body holds only the new role id, which is parsed as a Long.
        Long roleId = Long.valueOf(ok(send(admin, HttpMethod.POST, "/v1/system/role",
                JSON.parseObject("{\"name\":\"auditor\",\"functionIds\":[8,11]}"))).getBody());
        Map<String, Object> auditor = new HashMap<>();
        auditor.put("name", "audit1");
        auditor.put("password", "Passw0rd");
        auditor.put("roleId", roleId);
        String id = ok(send(admin, HttpMethod.POST, "/v1/system/admin", auditor)).getBody();
        assertEquals("auditor", JSON.parseObject(admin.getForObject("/v1/system/admin/" + id, String.class))
                .getString("roleName"));
        assertEquals(JSON.parseArray("[8,11]"), JSON.parseObject(admin.getForObject("/v1/system/role/" + roleId,
                String.class)).getJSONArray("functionIds"));
        // Creating the same admin a second time is refused with 400.
        assertEquals(400, send(admin, HttpMethod.POST, "/v1/system/admin", auditor).getStatusCodeValue());
        // The batch names one unknown admin. Besides the 400, audit1 must still hold the auditor
        // role afterwards, so no part of the batch may have been applied.
        assertEquals(400, send(admin, HttpMethod.POST, "/v1/system/admin/separation_of_powers/1", JSON.parseArray(
                "[{\"name\":\"audit1\",\"roleId\":1},{\"name\":\"nobody\",\"roleId\":1}]")).getStatusCodeValue());
        assertEquals("auditor", JSON.parseObject(admin.getForObject("/v1/system/admin/" + id, String.class))
                .getString("roleName"));

        Map<String, Object> cert = new HashMap<>();
        cert.put("name", "audit1");
        cert.put("p10", p10("audit1", CertUtil.generateKeyPair(AlgTypeEnum.RSA.alg, 2048)));
        cert.put("validity", 1);
        ok(send(admin, HttpMethod.POST, "/v1/system/admin/cert", cert));
        // The first certificate's id is taken before the second one is issued, so the delete below
        // removes the first certificate.
        String firstCertId = JSON.parseObject(admin.getForObject("/v1/system/admin?name=audit1", String.class))
                .getJSONArray("dataList").getJSONObject(0).getString("adminCertId");
        ok(send(admin, HttpMethod.POST, "/v1/system/admin/cert", cert));
        ok(send(admin, HttpMethod.DELETE, "/v1/system/admin/cert/" + firstCertId, null));
        // After two issues and one delete, the name-filtered admin list must still count exactly
        // one entry.
        assertEquals(1, JSON.parseObject(admin.getForObject("/v1/system/admin?name=audit1", String.class))
                .getIntValue("totalCount"));
    }

    @Test
    void adminPasswordsAreSaltedAndStillChecked() throws Exception {
        TestRestTemplate admin = login();
        for (String name : new String[]{"pwd1", "pwd2"}) {
            ok(send(admin, HttpMethod.POST, "/v1/system/admin", JSON.parseObject("{\"name\":\"" + name
                    + "\",\"password\":\"Passw0rd\",\"roleId\":1}")));
        }
        // Both admins have the same password, so different stored values show that each stored
        // value is salted per user.
        assertNotEquals(queryString("SELECT password FROM manager_user WHERE user_name = 'pwd1'"),
                queryString("SELECT password FROM manager_user WHERE user_name = 'pwd2'"));
        // A password change that gives the old password must still succeed, which proves the
        // salted value still verifies.
        ok(send(admin, HttpMethod.PUT, "/v1/system/admin/pwd/pwd1", JSON.parseObject(
                "{\"name\":\"pwd1\",\"password\":\"Passw0rd\",\"newPassword\":\"Passw0rd2\"}")));
    }

    @Test
    void personAndDeviceUsersGetCertificatesOnlyUnderLicence() throws Exception {
        TestRestTemplate admin = login();
        String userId = ok(send(admin, HttpMethod.POST, "/v1/user/personUser",
                JSON.parseObject("{\"name\":\"张三\",\"cardNo\":\"110101199001011234\"}"))).getBody();
        JSONObject applied = JSON.parseObject(ok(admin.postForEntity(
                "/v1/user/personUser/apply?cardId=110101199001011234&cardType=1", null, String.class)).getBody());
        // The doubleCode returned by apply must begin with the new user's id followed by '#'.
        assertTrue(applied.getString("doubleCode").startsWith(userId + "#"));
        Map<String, Object> issue = new HashMap<>();
        issue.put("userId", Long.valueOf(userId));
        issue.put("p10", p10("zs", CertUtil.generateKeyPair(AlgTypeEnum.SM2.alg, null)));
        // With the static licence cleared, issuing answers with the JSON string
        // LICENSE_IS_INVALID. Only the body is checked, not the status.
        Cache.license = null;
        assertEquals("\"LICENSE_IS_INVALID\"", send(admin, HttpMethod.POST, "/v1/user/personUser/cert", issue)
                .getBody());

        // Restores a valid licence in the same static Cache, and it stays in effect for later
        // tests.
        grantLicense();
        JSONObject certs = JSON.parseObject(ok(send(admin, HttpMethod.POST, "/v1/user/personUser/cert", issue))
                .getBody());
        // The subject is built from the stored user name plus the base DN, not from the CN in the
        // P10 request.
        assertEquals("CN=张三,O=Test Org,C=CN", CertUtil.dn(CertUtil.readCert(certs.getString("signCert"))
                .getSubjectX500Principal()));
        // The response must also carry an encryption certificate and its private key next to the
        // signing certificate.
        assertTrue(null != certs.getString("encCert") && null != certs.getString("encPrivate"));

        ok(send(admin, HttpMethod.POST, "/v1/user/deviceUser",
                JSON.parseObject("{\"deviceName\":\"dev1\",\"deviceNo\":\"D-1\"}")));
        Map<String, Object> deviceIssue = new HashMap<>();
        // The issue request uses device id 1 rather than a value returned by the create call
        // above.
        deviceIssue.put("deviceId", 1);
        deviceIssue.put("validity", 1);
        byte[] zip = ok(multipart(admin, "/v1/user/deviceUser/cert", deviceIssue, byte[].class)).getBody();
        // Entry names are compared in archive order, so adding or reordering entries breaks this
        // assertion.
        assertEquals(Arrays.asList("sign.cer", "ca.p7b", "sign.p12", "password.txt"), zipNames(zip));
        // The generated password file must hold exactly 32 bytes.
        assertEquals(32, zipEntry(zip, "password.txt").length);
    }

    @Test
    void certificatesAreListedAndRevoked() throws Exception {
        TestRestTemplate admin = login();
        grantLicense();
        // The response to this third-app registration is not asserted.
        send(admin, HttpMethod.POST, "/v1/thirdApp/info", JSON.parseObject("{\"name\":\"local\",\"ip\":\"127.0.0.1\"}"));
        // The user is registered through the open API path with the admin session, and its
        // doubleCode feeds the issue request below.
        String doubleCode = JSON.parseObject(ok(send(admin, HttpMethod.POST, "/v1/openapi/user", JSON.parseObject(
                "{\"userType\":1,\"username\":\"李四\",\"identityNo\":\"220101199001011234\"}"))).getBody())
                .getString("doubleCode");
        Map<String, Object> issue = new HashMap<>();
        issue.put("templateName", "person_sm2");
        issue.put("cardType", 1);
        issue.put("cardNo", "LS-1");
        issue.put("doubleCode", doubleCode);
        issue.put("p10", p10("ls", CertUtil.generateKeyPair(AlgTypeEnum.SM2.alg, null)));
        // The serial number is formatted in hexadecimal, and that same string is used later to
        // filter the list and to revoke.
        String sn = CertUtil.readCert(JSON.parseObject(ok(send(admin, HttpMethod.POST, "/v1/openapi/cert", issue))
                .getBody()).getString("signCert")).getSerialNumber().toString(16);
        // Sending the identical issue request a second time is refused with 400.
        assertEquals(400, send(admin, HttpMethod.POST, "/v1/openapi/cert", issue).getStatusCodeValue());

        JSONArray list = JSON.parseObject(admin.getForObject("/v1/certManager/list?pageNo=1&pageSize=50&sn=" + sn,
                String.class)).getJSONArray("dataList");
        // Before revocation the listed status is "1". The list is queried again after revoking,
        // and by then it must read "3".
        assertEquals("1", list.getJSONObject(0).getString("certStatusStr"));
        ok(send(admin, HttpMethod.POST, "/v1/openapi/cert/revoke", JSON.parseObject("{\"sn\":\"" + sn
                + "\",\"reason\":1}")));
        list = JSON.parseObject(admin.getForObject("/v1/certManager/list?pageNo=1&pageSize=50&sn=" + sn,
                String.class)).getJSONArray("dataList");
        assertEquals("3", list.getJSONObject(0).getString("certStatusStr"));
    }

    @Test
    void subCaIsIssuedFromItsRequest() throws Exception {
        TestRestTemplate admin = login();
        String subCaId = ok(send(admin, HttpMethod.POST, "/v1/subCa",
                JSON.parseObject("{\"caName\":\"Sub One\"}"))).getBody();
        // The P10 is uploaded as the bytes of its PEM text, so ASCII encoding is enough.
        byte[] request = p10("Sub One CA", CertUtil.generateKeyPair(AlgTypeEnum.SM2.alg, null))
                .getBytes(StandardCharsets.US_ASCII);
        // Parsing the uploaded request must return its subject DN unchanged.
        assertEquals("CN=Sub One CA", JSON.parseObject(ok(multipart(admin, "/v1/subCaCert/parseP10",
                Collections.singletonMap("p10File", request), String.class)).getBody()).getString("dn"));
        Map<String, Object> fields = new HashMap<>();
        fields.put("subCaId", subCaId);
        fields.put("validity", 5);
        fields.put("p10File", request);
        String p7b = JSON.parseObject(ok(multipart(admin, "/v1/subCaCert", fields, String.class)).getBody())
                .getString("p7b");
        // The Base64 PKCS#7 bundle returned on issue must decode to exactly two certificates.
        assertEquals(2, CertUtil.readCerts(Base64.decode(p7b)).size());
        assertEquals(1, JSON.parseObject(admin.getForObject("/v1/subCaCert?pageNo=1&pageSize=10&name=Sub One",
                String.class)).getIntValue("totalCount"));
    }

    @Test
    void thirdAppGetsKeysAndCertificates() throws Exception {
        TestRestTemplate admin = login();
        String appId = ok(send(admin, HttpMethod.POST, "/v1/thirdApp/info",
                JSON.parseObject("{\"name\":\"app-x\",\"ip\":\"10.0.0.9\"}"))).getBody();
        grantLicense();
        // Issuing the application's certificates returns a zip archive, and its entry names are
        // checked in archive order.
        byte[] zip = ok(admin.postForEntity("/v1/thirdApp/cert", jsonEntity("{\"id\":" + appId
                + ",\"validity\":1}"), byte[].class)).getBody();
        assertEquals(Arrays.asList("sign.p12", "enc.p12", "password.txt", "ca.p7b"), zipNames(zip));
        assertEquals(1, JSON.parseObject(admin.getForObject("/v1/thirdApp/cert?pageNo=1&pageSize=10&dn=app-x",
                String.class)).getIntValue("totalCount"));
    }

    @Test
    void crlIsPublishedAndReportedCrlIsSaved() throws Exception {
        TestRestTemplate admin = login();
        // Registers node-1 under the name nodeA. Reported CRLs are accepted only from registered
        // nodes and stored under the node's name.
        ok(send(admin, HttpMethod.PUT, "/v1/system/reportCrlConf",
                JSON.parseArray("[{\"nodeUUID\":\"node-1\",\"nodeName\":\"nodeA\"}]")));
        ok(send(admin, HttpMethod.PUT, "/v1/system/crlConf", JSON.parseObject("{\"crlPublishCycle\":60}")));
        String crl = null;
        // Polls up to 50 times, 100 ms apart, so about five seconds, for the scheduled task to
        // store the SM2 CRL. If no row appears, the decode below gets null and the test fails.
        for (int i = 0; i < 50 && null == crl; i++) {
            Thread.sleep(100);
            crl = queryString("SELECT d.data FROM crl c JOIN crl_data d ON d.crl_id = c.id "
                    + "WHERE c.name = 'crl_sm2_1.crl'");
        }
        X509CRL published = CertUtil.readCrl(Base64.decode(crl));
        // The published CRL must be issued by the root CA created in the wizard.
        assertEquals("CN=Test Root,O=Test Org,C=CN", CertUtil.dn(published.getIssuerX500Principal()));

        Map<String, Object> report = new HashMap<>();
        report.put("nodeUUID", "node-1");
        report.put("crlFile", published.getEncoded());
        // The report endpoint is called without login, and the stored CRL takes its name,
        // nodeA.crl, from the configured node name.
        ok(multipart(client(), "/reportCrlFile", report, String.class));
        assertTrue(null != queryString("SELECT id FROM crl WHERE name = 'nodeA.crl'"));
        report.put("nodeUUID", "node-2");
        // An unregistered node UUID is refused with 400.
        assertEquals(400, multipart(client(), "/reportCrlFile", report, String.class).getStatusCodeValue());
    }

    @Test
    void operationAndAuditLogsAreQueriedAndExported() throws Exception {
        TestRestTemplate admin = login();
        JSONObject logs = JSON.parseObject(admin.getForObject("/v1/operateLog?pageNo=1&pageSize=5&operateTypeCode=1",
                String.class));
        // At least one entry of type code 1 must exist, and the first one must carry the expected
        // type name.
        assertTrue(logs.getIntValue("totalCount") > 0);
        assertEquals("登录登出", logs.getJSONArray("dataList").getJSONObject(0).getString("operateTypeName"));
        // The export is fetched as raw bytes and only its first byte is checked. An empty body
        // would fail when indexing that byte.
        byte[] xls = ok(admin.getForEntity("/v1/operateLogExport", byte[].class)).getBody();
        assertEquals((byte) 0xD0, xls[0]);

        // The audit row is written straight into the database, outside the API, so the detail
        // query can be checked against a known card number.
        execute("INSERT INTO xdja_log_audit (user, code, content, result, time) VALUES ('card-9', '101', 'x', 2, now())");
        assertEquals(1, JSON.parseObject(admin.getForObject("/v1/audit/device/detail?cardNo=card-9&pageNo=1&pageSize=5",
                String.class)).getIntValue("totalCount"));
    }

    @Test
    void homeDashboardCountsCertificates() throws Exception {
        TestRestTemplate admin = login();
        JSONObject basic = JSON.parseObject(admin.getForObject("/v1/home/basic", String.class));
        // The dashboard's certificate count must equal the raw row count of the cert table at the
        // same moment.
        assertEquals(Long.valueOf(queryString("SELECT COUNT(0) FROM cert")), basic.getLong("certCreateCount"));
        // The trend call only has to answer 200. Its content is not checked.
        ok(send(admin, HttpMethod.POST, "/v1/home/trend", JSON.parseObject("{\"summaryType\":1,\"rangeType\":1}")));
    }

    @Test
    void systemConfigLicenceMaintenanceAndVhsm() throws Exception {
        TestRestTemplate admin = login();
        ok(send(admin, HttpMethod.PUT, "/v1/system/containerConf", JSON.parseObject("{\"containerConf\":\"c1\"}")));
        assertEquals("c1", JSON.parseObject(admin.getForObject("/v1/system/basicConf", String.class))
                .getString("containerConf"));
        ResponseEntity<String> licence = multipart(admin, "/v1/license/info",
                Collections.singletonMap("license", "not a licence".getBytes()), String.class);
        // An unparsable licence upload is refused with errorCode 10601.
        assertEquals(10601, JSON.parseObject(licence.getBody()).getIntValue("errorCode"));
        // Every CA returned by the key check must report keyMatch true. An empty list passes this
        // loop without any check.
        for (Object ca : JSON.parseArray(admin.getForObject("/v1/system/checkCert", String.class))) {
            assertTrue(((JSONObject) ca).getBooleanValue("keyMatch"));
        }
        String id = ok(send(admin, HttpMethod.POST, "/v1/vhsmServer/config",
                JSON.parseObject("{\"name\":\"v1\",\"ip\":\"127.0.0.1\",\"port\":9000}"))).getBody();
        // Acts on the newly created server by id, after which the first configured server must
        // report status 1.
        ok(send(admin, HttpMethod.POST, "/v1/vhsmServer/" + id, null));
        assertEquals(1, JSON.parseArray(admin.getForObject("/v1/vhsmServer/config", String.class)).getJSONObject(0)
                .getIntValue("status"));
    }

    @Test
    void rpcIsForwardedOnlyWithAuthority() throws Exception {
        init();
        String request = "{\"jsonrpc\":\"2.0\",\"method\":\"sys.time\",\"id\":1}";
        // Without a session the RPC endpoint answers 401, even for a method name that exists.
        assertEquals(401, client().postForEntity("/rpc", jsonEntity(request), String.class).getStatusCodeValue());
        // INSERT IGNORE keeps reruns from failing when the function or grant already exists. Role
        // 1 is granted the sys.time permission here.
        execute("INSERT IGNORE INTO function (id, name, type, permission_key) VALUES (100, 'sys.time', 3, 'sys.time')");
        execute("INSERT IGNORE INTO role_function (role_id, function_id) VALUES (1, 100)");
        // A fresh admin login now gets the call through, and the result echo true comes back.
        assertEquals("echo true", JSON.parseObject(ok(login().postForEntity("/rpc", jsonEntity(request),
                String.class)).getBody()).getString("result"));
    }

    @Test
    void openApiIsDrivenByCamsSdkOverHttps() throws Exception {
        TestRestTemplate admin = login();
        grantLicense();
        String appId = ok(send(admin, HttpMethod.POST, "/v1/thirdApp/info",
                JSON.parseObject("{\"name\":\"sdk-app\",\"ip\":\"10.0.0.8\"}"))).getBody();
        byte[] zip = ok(admin.postForEntity("/v1/thirdApp/cert", jsonEntity("{\"id\":" + appId
                + ",\"validity\":1}"), byte[].class)).getBody();
        // The application's signing PKCS12 and its password, both taken from the zip, configure
        // the SDK client against the HTTPS port.
        Path p12 = Files.createTempFile("sdk-app", ".p12");
        Files.write(p12, zipEntry(zip, "sign.p12"));
        SdkService sdk = new SdkService("127.0.0.1", String.valueOf(HTTPS_PORT), p12.toString(),
                new String(zipEntry(zip, "password.txt"), StandardCharsets.US_ASCII), true, false);
        // These headers look like an SDK request but carry a signature that cannot verify, so the
        // server must answer 401.
        HttpHeaders forged = new HttpHeaders();
        String appSn = JSON.parseObject(admin.getForObject("/v1/thirdApp/cert?pageNo=1&pageSize=1&dn=sdk-app",
                String.class)).getJSONArray("dataList").getJSONObject(0).getString("signCertSn");
        String timestamp = String.valueOf(System.currentTimeMillis());
        forged.set("sn", appSn);
        forged.set("timestamp", timestamp);
        forged.set("signData", Base64.toBase64String((appSn + ":" + timestamp)
                .getBytes(StandardCharsets.UTF_8)));
        forged.set("sign", "AAAA");
        assertEquals(401, client().exchange("/v1/openapi/baseDn", HttpMethod.GET,
                new HttpEntity<>(forged), String.class).getStatusCodeValue());

        RegisterUserReq user = new RegisterUserReq();
        user.setUserType(1);
        user.setUsername("王五");
        user.setIdentityNo("330101199001011234");
        Result registered = sdk.registerUser(user);
        IssueCertReq issue = new IssueCertReq();
        issue.setTemplateName("person_sm2");
        issue.setCardType(1);
        issue.setCardNo("WW-1");
        issue.setUserType(1);
        // The doubleCode from the registration result links the certificate request to the
        // registered user.
        issue.setDoubleCode(((RegisterUserResp) registered.getInfo()).getDoubleCode());
        issue.setP10(p10("ww", CertUtil.generateKeyPair(AlgTypeEnum.SM2.alg, null)));
        Result issued = sdk.issueCert(issue);
        assertTrue(issued.isSuccess(), String.valueOf(issued));
        RevokeCertReq query = new RevokeCertReq();
        // The same hex serial is used to query the status, to revoke the certificate, and to query
        // it again.
        query.setSn(CertUtil.readCert(((IssueCertResp) issued.getInfo()).getSignCert()).getSerialNumber()
                .toString(16));
        // Status 1 is expected before revocation and 3 after it, the same values the list endpoint
        // showed earlier.
        assertEquals(1, ((QueryCertResp) sdk.queryCert(query).getInfo()).getStatus());
        query.setReason(1);
        assertTrue(sdk.revokeCert(query).isSuccess());
        assertEquals(3, ((QueryCertResp) sdk.queryCert(query).getInfo()).getStatus());
        // The SDK returns the base DNs as a JSON array string.
        assertEquals("[\"O=Test Org,C=CN\"]", sdk.getCaBaseDn().getInfo());
    }

    /**
     * Scans entries in order and returns the bytes of the first one with the given name. The copy
     * stops at the end of the current entry because ZipInputStream reports end of stream there. If
     * the name is absent, IllegalArgumentException is thrown carrying that name.
     */
    static byte[] zipEntry(byte[] zip, String name) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; null != (entry = in.getNextEntry()); ) {
                if (entry.getName().equals(name)) {
                    return StreamUtils.copyToByteArray(in);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Binds port 0 so the operating system picks a free port, closes the socket, and returns that
     * number for the HTTPS connector to bind later.
     */
    static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Wraps an already serialised JSON string with a JSON content type, for calls made through
     * postForEntity rather than send.
     */
    static HttpEntity<String> jsonEntity(String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity<>(json, headers);
    }

    /**
     * Lists entry names in archive order, which the zip-layout assertions compare against exactly.
     */
    static List<String> zipNames(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; null != (entry = in.getNextEntry()); ) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    /**
     * Opens a new JDBC connection for each call with the pki account. Returns the first column of
     * the first row as a string, or null when there is no row.
     */
    static String queryString(String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(TestEnv.DB_URL, "pki", "pki");
             ResultSet resultSet = connection.createStatement().executeQuery(sql)) {
            return resultSet.next() ? resultSet.getString(1) : null;
        }
    }

    /**
     * Runs one statement on its own connection. JDBC auto-commit is on by default, so the change
     * is visible to the server as soon as this returns.
     */
    static void execute(String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(TestEnv.DB_URL, "pki", "pki")) {
            connection.createStatement().execute(sql);
        }
    }
}
