/*
 * Resets both MySQL databases and the working directories, then starts the CA in a child process
 * before the RA's Spring context is built. The single test then drives the CA console over real
 * HTTP through send, signing each request with an SM2 key held in Admin. It drives the in-process
 * RA through MockMvc via ok, then calls the RA's CMP beans directly. The static fields ca and
 * caUrl are shared by every helper. The steps must run in the order written, because each later CA
 * or RA call needs ids, serial numbers, templates or certificates that an earlier one produced.
 */
package com.ralvalor.pki.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.manager.sdk.cmp.CertLifeCycleManager;
import com.ralvalor.pki.ra.service.manager.system.CaService;
import com.ralvalor.pki.ra.service.manager.system.RaServer;
import com.ralvalor.pki.ra.support.AdminSigner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.autoconfigure.web.servlet.MockMvcPrint;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.FileSystemUtils;

/**
 * RA 与真实 CA：CA 以 README 的 jar 在子进程中启动（ca-server 测试类中的 PassedLicence 使其处于许可检查通过后的状态），
 * 经 HTTP 完成初始化（SM2）、用户CA与用户模板、登记 RA、签发 RA 服务器证书；RA 经初始化向导连接该 CA，
 * 再经 CMP 签发、确认并撤销一张用户证书，CA 开放接口报告的证书状态随之变化。
 * RA 的静态运行状态只能连接一个 CA，故本类在单独的 JVM 中运行（见 pom 中 surefire 的 real-ca 执行）。
 */
@SpringBootTest(classes = RaApplication.class, properties = {"config.path=" + RealCaTest.CONFIG_PATH, "system.flag=t_ra_real",
        "db.master.url=jdbc:mysql://127.0.0.1:3306/t_ra_real?createDatabaseIfNotExist=true&useSSL=false&useUnicode=true&characterEncoding=utf8"})
@AutoConfigureMockMvc(print = MockMvcPrint.NONE)
class RealCaTest {

    // Passed to Spring as config.path in the class annotation; the compile-time constant is needed
    // there, and the static block derives the catalina.home directory from it.
    static final String CONFIG_PATH = "target/t/t_ra_real/pki/ra/";
    // Database name for the child CA, used for its JDBC URL and system.flag, and read directly by
    // ack.
    private static final String CA_DB = "t_ra_real_ca";
    // One client for the whole class, so startup polling and all console calls share its
    // connection handling.
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    // Set once by startCa; the shutdown hook and stopCa both destroy this process.
    private static Process ca;
    private static String caUrl;

    static {
        // Runs when the class is loaded, before the Spring context and its datasource exist, so
        // the dropped databases are recreated empty through createDatabaseIfNotExist.
        try {
            // Connects to the server without choosing a schema, which allows whole databases to be
            // dropped.
            JdbcTemplate root = new JdbcTemplate(new DriverManagerDataSource("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "pki", "pki"));
            root.execute("DROP DATABASE IF EXISTS t_ra_real");
            root.execute("DROP DATABASE IF EXISTS " + CA_DB);
            // Removes files left by earlier runs under both config paths, so the RA and CA init
            // wizards start from their first step.
            FileSystemUtils.deleteRecursively(new File("target/t/t_ra_real"));
            FileSystemUtils.deleteRecursively(new File("target/real-ca"));
            // Must be set before the context starts its embedded Tomcat, which then works under
            // the RA's own config directory.
            System.setProperty("catalina.home", new File(CONFIG_PATH, "tomcat").getAbsolutePath());
            startCa();
        } catch (Exception e) {
            // Any setup failure makes class loading fail, so no test in the class runs.
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    private MockMvc mvc;
    @Autowired
    private CertLifeCycleManager certLifeCycleManager;
    @Autowired
    private CaBusinessManager caBusinessManager;
    @Autowired
    private RaServer raServer;
    @Autowired
    private CaService caService;

    /**
     * CA管理员或将获得证书的一方：SM2签名密钥、DN，签发后的证书序列号，登录后的会话
     */
    private static class Admin {
        /**
         * Signing key pair; p10 puts its public half in the request, and pkcs7 signs with its
         * private half.
         */
        final KeyPair keys = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        final String dn;
        /**
         * Hex serial of the issued signing certificate; while it is null, send adds no signature
         * headers.
         */
        String sn;
        /**
         * JSESSIONID value captured by send from Set-Cookie and sent back as a cookie on later
         * calls.
         */
        String session;

        Admin(String dn) throws Exception {
            this.dn = dn;
        }

        /**
         * Base64 DER PKCS#10 for dn, signed SM3withSM2 with the Bouncy Castle provider, which must
         * already be registered under the name BC.
         */
        String p10() throws Exception {
            return Base64.toBase64String(new JcaPKCS10CertificationRequestBuilder(new X500Name(dn), keys.getPublic())
                    .build(new JcaContentSignerBuilder("SM3WITHSM2").setProvider("BC").build(keys.getPrivate())).getEncoded());
        }
    }

    @Test
    void raIssuesConfirmsAndRevokesAUserCertificateAtTheRealCa() throws Exception {
        // CA：初始化向导，业务管理员登录
        call(null, "DELETE", "/v1/init/hsm", null);
        // Early init calls pass no Admin, because no administrator certificate exists yet and send
        // then adds neither signature headers nor a cookie.
        call(null, "POST", "/v1/init/baseConfig", "{\"rootDn\":\"CN\"}");
        call(null, "POST", "/v1/init/rootCa/Cert", "{\"dn\":\"CN=Root CA,C=CN\",\"validity\":3650,\"keyAlg\":2}");
        call(null, "POST", "/v1/init/caserver/cert", "{\"dn\":\"CN=ca.server,C=CN\",\"validity\":1825,"
                + "\"subjectAlternativeName\":{\"attrType\":\"2\",\"attrValue\":\"localhost\"}}");
        call(null, "POST", "/v1/init/encrypt/localkey", null);
        call(null, "POST", "/v1/init/encrypt/key", "{}");
        Admin biz = null;
        // The order of the type codes is the order of wizard steps; at 0 no certificate is issued
        // and only the step marker is advanced to 6.
        for (int type : new int[]{1, 4, 0, 2, 5}) {
            if (type == 0) {
                call(null, "PUT", "/v1/init/step/6", null);
                continue;
            }
            Admin admin = new Admin("CN=admin" + type + ",C=CN");
            // The request body is the p10 and encryption-key fields from certRequest plus dn and
            // type; the reply gives signSn and encSn.
            JSONObject issued = JSON.parseObject(call(null, "POST", "/v1/init/admin/cert", JSON.toJSONString(certRequest(admin, "dn", admin.dn, "type", type))));
            // Setting sn here switches send to signed requests for this admin from now on.
            admin.sn = issued.getString("signSn");
            // Confirms the pair by sending the encryption certificate read from the CA database
            // for encSn.
            call(null, "POST", "/v1/init/cert/status/ack", ack(admin.sn, issued.getString("encSn")));
            // Keeps the admin created for type 2; every signed console call after the wizard is
            // made as this one.
            biz = type == 2 ? admin : biz;
        }
        // Advancing to step 7 and calling restart finish the CA wizard before any login.
        call(null, "PUT", "/v1/init/step/7", null);
        call(null, "GET", "/v1/init/server/restart", null);
        // The challenge call already carries biz's signature headers, and send stores the
        // JSESSIONID it returns, so the login below is made in the same session.
        String challenge = JSON.parseObject(call(biz, "GET", "/v1/login/challenge", null)).getString("challenge");
        // Login proof is a PKCS#7 signature over the UTF-8 bytes of the challenge.
        call(biz, "POST", "/v1/login", "{\"sign\":\"" + pkcs7(biz, challenge.getBytes(StandardCharsets.UTF_8)) + "\"}");

        // CA：用户CA及其下的SM2用户模板，登记RA并授权该模板
        String rootTemplate = template(biz, "{\"name\":\"userca-root\",\"maxValidity\":3650,\"type\":4,\"extensions\":["
                + "{\"extnId\":\"2.5.29.19\",\"isCritical\":1,\"value\":\"1\"},{\"extnId\":\"2.5.29.15\",\"isCritical\":1,\"value\":\"5,6#5,6\"}]}").getString("id");
        // The user CA is built on the root template just created; its id is inserted as a bare
        // JSON number.
        call(biz, "POST", "/v1/userca/rootca", "{\"userCaName\":\"userca1\",\"templateId\":" + rootTemplate
                + ",\"subjectDn\":\"CN=User CA 1,C=CN\",\"period\":3650}");
        // Takes the first row of the first page, which holds only because this CA database was
        // freshly created with a single user CA.
        Object userCaCertId = JSON.parseObject(call(biz, "GET", "/v1/userca/list?pageNo=1&pageSize=10", null)).getJSONArray("datas").getJSONObject(0).get("userCaCertId");
        // The list gives userCaCertId, but the user template needs userCaId, so the baseinfo
        // lookup bridges the two.
        String userCaId = JSON.parseObject(call(biz, "GET", "/v1/userca/baseinfo/" + userCaCertId, null)).getString("userCaId");
        // The user template's id is used to authorize the RA, and its code is what issueUserCert
        // later refers to.
        JSONObject userTemplate = template(biz, "{\"name\":\"user-sm2\",\"caId\":" + userCaId + ",\"maxValidity\":365,\"type\":1,\"extensions\":["
                + "{\"extnId\":\"2.5.29.15\",\"isCritical\":1,\"value\":\"0,1#2,3,4\"}]}");
        call(biz, "POST", "/v1/ra/info", "{\"name\":\"ra1\",\"ip\":\"127.0.0.1\",\"raBaseDn\":\"O=RA1,C=CN\",\"desc\":\"RA under test\"}");
        // Looked up by name, since creating the RA returns no id in the shown calls.
        String raId = JSON.parseObject(call(biz, "GET", "/v1/ra/list?pageNo=1&pageSize=10&name=ra1", null)).getJSONArray("datas").getJSONObject(0).getString("id");
        // templateIds is a string; only the single user template is granted.
        call(biz, "POST", "/v1/ra/template", "{\"id\":" + raId + ",\"templateIds\":\"" + userTemplate.getString("id") + "\"}");

        // RA：初始化向导连接CA（CA证书链取自CA），RA服务器证书由CA签发
        ok(post("/v1/init/hsm/no"));
        // Serial of the root certificate; the download type code chosen next selects the chain
        // file that both RA init uploads expect.
        String rootSn = JSON.parseObject(call(biz, "GET", "/v1/cert/root/sn?keyAlg=2", null)).getString("info");
        byte[] chain = download(biz, "/v1/cert/download?sn=" + rootSn + "&type=4&keyAlg=2");
        String caAddress = "127.0.0.1/" + URI.create(caUrl).getPort();
        // The same chain bytes are uploaded twice, first to test the connection and then to store
        // the CA configuration.
        ok(multipart("/v1/init/ca/connect/" + caAddress).file(new MockMultipartFile("file", "ca.p7b", "text/plain", chain)));
        ok(multipart("/v1/init/ca/config/" + caAddress).file(new MockMultipartFile("file", "ca.p7b", "text/plain", chain)));
        // The reply is a JSON string holding the generated zip name, so its quotes are stripped
        // before the name goes back as a query parameter.
        String zip = ok(post("/v1/init/ra/p10").param("certDn", "CN=ra1.server,O=RA1,C=CN").param("keyLength", "256")).replace("\"", "");
        // The zip holds RACertReq.p10 and RAEncPubKey.pem, which are passed on to the CA below as
        // text with trailing newlines trimmed.
        Map<String, byte[]> request = unzip(mvc.perform(get("/v1/init/ra/certReq").param("zipFileName", zip)).andReturn().getResponse().getContentAsByteArray());
        JSONObject server = JSON.parseObject(call(biz, "POST", "/v1/ra/cert/server", "{\"id\":" + raId + ",\"certDn\":\"CN=ra1.server,O=RA1,C=CN\","
                + "\"p10\":\"" + new String(request.get("RACertReq.p10"), StandardCharsets.UTF_8).trim() + "\",\"subjectPublicKeyInfo\":\""
                + new String(request.get("RAEncPubKey.pem"), StandardCharsets.UTF_8).trim() + "\",\"validity\":365,"
                + "\"subjectAlternativeName\":{\"attrType\":\"2\",\"attrValue\":\"localhost\"}}"));
        // This download type returns a zip whose SignCert.p7b and EncCert.pem entries the RA
        // config upload needs.
        Map<String, byte[]> certs = unzip(download(biz, "/v1/cert/download?sn=" + server.getString("sn") + "&type=2&keyAlg=2"));
        ok(multipart("/v1/init/ra/config").file(new MockMultipartFile("certChain", "SignCert.p7b", "text/plain", certs.get("SignCert.p7b")))
                .file(new MockMultipartFile("enc", "EncCert.pem", "text/plain", certs.get("EncCert.pem"))));
        // Last RA init step; after it the RA's CMP manager is usable.
        ok(post("/v1/init/encrypt/key").contentType(MediaType.APPLICATION_JSON).content("{}"));

        // RA经CMP签发并确认一张用户证书，再撤销它；状态经CA开放接口读取
        String raDn = raServer.getRAServiceDnName();
        String caDn = caService.getCAServiceDnName();
        KeyPair user = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // Requests a certificate for the fresh SM2 public key under the user template's code, with
        // DN CN=user1,O=RA1,C=CN and 365 days.
        Result issued = certLifeCycleManager.issueUserCert("e2e-apply", null, user.getPublic().getEncoded(), raDn, caDn, "e2e-issue",
                userTemplate.getString("code"), "[]", "SM3withSM2", 365, "CN=user1,O=RA1,C=CN", null, null);
        assertTrue(issued.isSuccess(), JSON.toJSONString(issued));
        // The returned info is cast to UserCertInfo, and its signing certificate string is parsed
        // back into an X509Certificate.
        X509Certificate cert = CertUtils.getCertFromStr(((UserCertInfo) issued.getInfo()).getSignCert());
        assertEquals("CN=user1,O=RA1,C=CN", CertUtils.getSubjectByX509Cert(cert));
        // Confirms the CA certified exactly the public key generated here.
        assertEquals(user.getPublic(), cert.getPublicKey());
        // Confirmation is sent with the same "e2e-issue" value used at issuance.
        assertTrue(certLifeCycleManager.issueCertResp(raDn, caDn, 1, "e2e-issue").isSuccess());
        // Serial as lowercase hex without leading zeros; the same form is passed to the CA status
        // queries and to revocation.
        String sn = cert.getSerialNumber().toString(16);
        // 确认状态：2 已确认
        assertEquals(2, caBusinessManager.getCertStatus(sn).getInfo());
        // The open-interface detail reports the certificate as normal after confirmation.
        assertEquals(1, detailStatus(sn));

        Result revoked = certLifeCycleManager.revokeUserCert("e2e-apply", raDn, caDn, sn, "CN=user1,O=RA1,C=CN", 1, "key compromise");
        assertTrue(revoked.isSuccess(), JSON.toJSONString(revoked));
        // After revocation the same detail query reports 3.
        assertEquals(3, detailStatus(sn));
    }

    /**
     * CA开放接口的证书详情中的状态：1 正常，3 撤销
     */
    private int detailStatus(String sn) {
        // Asserts the call succeeded before parsing, so a failure shows the whole Result as JSON.
        Result detail = caBusinessManager.getCertDetailInfoBySingSn(sn);
        assertTrue(detail.isSuccess(), JSON.toJSONString(detail));
        // info is a JSON text whose status field is read as an int, or 0 when absent.
        return JSON.parseObject((String) detail.getInfo()).getIntValue("status");
    }

    @AfterAll
    static void stopCa() {
        // Also registered as a shutdown hook in startCa; destroy is requested twice when both run.
        ca.destroy();
    }

    // ---------------------------------------------------------------- CA 进程

    /**
     * 以 README 的 jar 启动 CA（同 JVM 的 --add-* 参数），本机空闲端口、自己的数据库、目录和 Redis 键前缀，
     * 直到许可检查之后的初始化步骤可用
     */
    private static void startCa() throws Exception {
        // Relative to the ra-server module, so the test must run from that directory with the CA
        // module already packaged.
        File jar = new File("../ca-server/target/ca-server-1.0.0.jar");
        if (!jar.exists()) {
            throw new IllegalStateException("the CA jar is not built: " + jar.getAbsolutePath());
        }
        int port;
        // Port 0 asks the OS for a free port; the socket is closed straight away so the CA can
        // bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        caUrl = "http://127.0.0.1:" + port;
        List<String> command = new ArrayList<>();
        // Uses the same Java installation as the running test.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // Copies the --add-* module options this JVM received, so the CA child runs with the same
        // module access.
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("--add-")) {
                command.add(arg);
            }
        }
        // Adds the CA module's test classes to the launcher's classpath so loader.main can name a
        // class found there.
        command.add("-Dloader.path=../ca-server/target/test-classes");
        command.add("-Dloader.main=com.ralvalor.pki.ca.PassedLicence");
        command.add("-cp");
        command.add(jar.getPath());
        // PropertiesLauncher honours loader.path and loader.main, which replace the jar's default
        // main class.
        command.add("org.springframework.boot.loader.PropertiesLauncher");
        // Spring Boot arguments: port, config directory, flag and database, all separate from the
        // RA's so the two servers share no files or schema.
        command.add("--http.port=" + port);
        command.add("--config.path=target/real-ca/");
        command.add("--system.flag=" + CA_DB);
        command.add("--db.master.url=jdbc:mysql://127.0.0.1:3306/" + CA_DB
                + "?createDatabaseIfNotExist=true&useSSL=false&useUnicode=true&characterEncoding=utf8");
        File log = new File("target/real-ca.log");
        // All CA output goes to target/real-ca.log, which the startup failure message points to.
        ca = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        // Kills the child if the JVM exits without reaching stopCa.
        Runtime.getRuntime().addShutdownHook(new Thread(ca::destroy));
        // Waits up to 180000 ms, that is three minutes, for startup.
        long deadline = System.currentTimeMillis() + 180000;
        while (true) {
            // Stops early when the child has exited, instead of polling until the deadline.
            if (!ca.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("the CA did not start, see " + log.getAbsolutePath());
            }
            try {
                HttpResponse<String> step = HTTP.send(HttpRequest.newBuilder(URI.create(caUrl + "/v1/init/step")).build(),
                        HttpResponse.BodyHandlers.ofString());
                // Startup counts as complete only when the step endpoint answers 200 with step
                // above 0.
                if (step.statusCode() == 200 && JSON.parseObject(step.body()).getIntValue("step") > 0) {
                    return;
                }
            } catch (java.io.IOException e) {
                // not listening yet
            }
            // Polls every 500 ms, so the deadline allows at most about 360 attempts.
            Thread.sleep(500);
        }
    }

    /**
     * CA控制台的请求：管理员的会话，签名时带 AuditSignAspect 校验的 sn、timestamp、sign 请求头；要求HTTP 200
     */
    private static String call(Admin admin, String method, String uri, String json) throws Exception {
        // Decodes the reply as UTF-8; send has already asserted HTTP 200.
        return new String(send(admin, method, uri, json), StandardCharsets.UTF_8);
    }

    // Byte form for file or zip downloads, always sent as GET without a body.
    private static byte[] download(Admin admin, String uri) throws Exception {
        return send(admin, "GET", uri, null);
    }

    private static byte[] send(Admin admin, String method, String uri, String json) throws Exception {
        // With no JSON the request is sent without a body, and it then gets no Content-Type
        // header.
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(caUrl + uri))
                .method(method, null == json ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        if (null != json) {
            builder.header("Content-Type", "application/json");
        }
        // Signs the full URI including its query string, the JSON body and the current millisecond
        // timestamp with AdminSigner.content, then wraps the result in this SM2 PKCS#7.
        if (null != admin && null != admin.sn) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            builder.header("sn", admin.sn).header("timestamp", timestamp)
                    .header("sign", pkcs7(admin, AdminSigner.content(uri, null, json, timestamp)));
        }
        // The session cookie is only sent once a previous response has set it for this admin.
        if (null != admin && null != admin.session) {
            builder.header("Cookie", "JSESSIONID=" + admin.session);
        }
        HttpResponse<byte[]> response = HTTP.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
        // Any non-200 reply fails the test with the URI and the response body.
        assertEquals(200, response.statusCode(), uri + ": " + new String(response.body(), StandardCharsets.UTF_8));
        // Without an admin the cookies are ignored; the value is cut at the first ';' after the
        // name.
        for (String cookie : response.headers().allValues("Set-Cookie")) {
            if (null != admin && cookie.startsWith("JSESSIONID=")) {
                admin.session = cookie.substring("JSESSIONID=".length(), cookie.indexOf(';'));
            }
        }
        return response.body();
    }

    /**
     * 管理员证书申请：DN、签名P10、加密公钥（USB key 导出的裸公钥）
     */
    private static Map<String, Object> certRequest(Admin admin, Object... fields) throws Exception {
        // A fresh SM2 key stands for the encryption key; only its public half is sent.
        byte[] encKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPublic().getEncoded();
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("p10", admin.p10());
        // Sends only the raw key bits of the SubjectPublicKeyInfo BIT STRING, without the
        // algorithm wrapper.
        request.put("subjectPublicKeyInfo", Base64.toBase64String(SubjectPublicKeyInfo.getInstance(encKey).getPublicKeyData().getBytes()));
        request.put("validity", 365);
        // fields are name/value pairs, for example "dn", dn, "type", 2, and they are added after
        // the defaults, so a same-named field replaces p10, key or validity.
        for (int i = 0; i < fields.length; i += 2) {
            request.put((String) fields[i], fields[i + 1]);
        }
        return request;
    }

    /**
     * 写卡确认：加密证书取自CA库（USB key 由响应中的数字信封得到它）
     */
    private static String ack(String signSn, String encSn) {
        // Reads the stored encryption certificate data for encSn by joining manage_cert to
        // manage_cert_data on id.
        String encCert = new JdbcTemplate(new DriverManagerDataSource("jdbc:mysql://127.0.0.1:3306/" + CA_DB + "?useSSL=false", "pki", "pki"))
                .queryForObject("SELECT d.data FROM manage_cert m JOIN manage_cert_data d ON d.id = m.id WHERE m.sn = ?", String.class, encSn);
        return JSON.toJSONString(Map.of("signSn", signSn, "encCert", encCert));
    }

    /**
     * SM2 模板：保存、启用，返回列表中的模板（id、code）
     */
    private static JSONObject template(Admin biz, String fields) throws Exception {
        // SM2 defaults shared by both templates; putAll then lets the given fields override any of
        // them.
        JSONObject body = JSON.parseObject("{\"keyAlg\":2,\"keySize\":256,\"signAlg\":\"1\",\"keyLocation\":1,\"certPatterm\":1,"
                + "\"baseDn\":\"C=CN\",\"issueCertType\":2}");
        body.putAll(JSON.parseObject(fields));
        call(biz, "POST", "/v1/template/info", body.toJSONString());
        // Reads back the saved row by name from the first page, because saving does not return its
        // id or code here.
        JSONObject saved = JSON.parseObject(call(biz, "GET", "/v1/template/list?pageNo=1&pageSize=10&name=" + body.getString("name"), null))
                .getJSONArray("datas").getJSONObject(0);
        // Enables the template by code with status 2; only then is it used for the user CA and the
        // RA.
        call(biz, "PUT", "/v1/template/status", "{\"code\":\"" + saved.getString("code") + "\",\"status\":2}");
        return saved;
    }

    /**
     * PKCS#7 签名（SM2、SM3，内含原文），如管理员的 USB key 所作
     */
    private static String pkcs7(Admin admin, byte[] text) throws Exception {
        // Issuer is fixed to the root DN, as every admin certificate here is issued by the root
        // CA; sn is parsed as hex.
        SignerInfo signerInfo = new SignerInfo(new ASN1Integer(1),
                new IssuerAndSerialNumber(new X500Name("CN=Root CA,C=CN"), new BigInteger(admin.sn, 16)),
                new AlgorithmIdentifier(GMObjectIdentifiers.sm3), null, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign),
                new DEROctetString(GMSSLSM2SignUtils.signByBC(admin.keys.getPrivate(), text)), null);
        // Carries the signed text itself and no certificates or signed attributes; the signature
        // covers the raw text directly.
        SignedData signedData = new SignedData(new ASN1Integer(1), new DERSet(new AlgorithmIdentifier(GMObjectIdentifiers.sm3)),
                new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(text)), null, null, new DERSet(signerInfo));
        return Base64.toBase64String(new ContentInfo(PKCSObjectIdentifiers.signedData, signedData).getEncoded("DER"));
    }

    // ---------------------------------------------------------------- RA

    private String ok(MockHttpServletRequestBuilder builder) throws Exception {
        // Runs the request in-process against the RA; asserting 200 here lets every caller use the
        // returned body as it is.
        MockHttpServletResponse response = mvc.perform(builder).andReturn().getResponse();
        assertEquals(200, response.getStatus(), response.getContentAsString(StandardCharsets.UTF_8));
        return response.getContentAsString(StandardCharsets.UTF_8);
    }

    // Entries are kept in archive order; a repeated entry name keeps the last content.
    private static Map<String, byte[]> unzip(byte[] zip) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            // readAllBytes reads only up to the end of the current entry.
            while ((entry = in.getNextEntry()) != null) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }
}
