/*
 * Drives the RA application through MockMvc, against a local database and the in-process
 * TestCaServer. The static initializer wipes the database and config tree and starts the CA before
 * the Spring context reads its properties. initialized() then walks the setup wizard once and
 * leaves three logged-in users in static fields. signed and signedUpload build requests that carry
 * the sn, timestamp and sign headers, and send or ok add the caller's session cookie. Tests must
 * call initialized() before using admin, auditor or operator, which stay null until it finishes.
 */
package com.ralvalor.pki.ra.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.ra.RaApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.Cookie;

import org.bouncycastle.util.encoders.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.autoconfigure.web.servlet.MockMvcPrint;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.util.FileSystemUtils;

/**
 * RA 经 HTTP 的测试基类：RA 以 {@link RaApplication} 启动（MariaDB 库 t_ra_server 每次重建，Redis 本机），
 * CA 由 {@link TestCaServer} 代替；初始化向导、管理员与业务操作员的登录在首次使用时经 HTTP 完成一次。
 */
@SpringBootTest(classes = RaApplication.class, properties = {"config.path=" + RaServerTestBase.CONFIG_PATH,
        "system.flag=" + RaServerTestBase.DB, "tbox.cert.template.no=T_USER"})
@AutoConfigureMockMvc(print = MockMvcPrint.NONE)
public abstract class RaServerTestBase {

    // Also passed as system.flag, so the schema the static block drops is the one the application
    // is pointed at.
    protected static final String DB = "t_ra_server";
    // Format template: an empty name gives a server-level URL for DROP DATABASE, and DB gives the
    // application URL.
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/%s?useSSL=false&useUnicode=true&characterEncoding=utf8";
    /** config.path（相对模块目录）：目录层次须不少于5级（备份配置取其第5级目录名） */
    protected static final String CONFIG_PATH = "target/t/t_ra_server/pki/ra/";
    // Resolved against the working directory, so the tree lands under target only when tests run
    // from the module directory.
    protected static final File CONFIG_DIR = new File(CONFIG_PATH).getAbsoluteFile();
    // Created once per JVM in the static block; its port is chosen by the OS and read back through
    // port().
    protected static final TestCaServer CA;

    /** 初始化向导授权的业务管理员、审计员，以及经操作员证书签发得到的业务操作员 */
    protected static Admin admin;
    protected static Admin auditor;
    // Set last in initialized(), so a non-null operator marks the whole setup as done.
    protected static Admin operator;

    static {
        // Runs when the class loads, before Spring builds the context, so the application starts
        // against an absent database and an empty config directory.
        try {
            // Connects without a schema, so the drop works even when the database does not exist
            // yet.
            new JdbcTemplate(new DriverManagerDataSource(String.format(URL, ""), "pki", "pki"))
                    .execute("DROP DATABASE IF EXISTS " + DB);
            // CONFIG_DIR ends in t_ra_server/pki/ra, so its grandparent is the t_ra_server
            // directory, which is removed with everything below it.
            FileSystemUtils.deleteRecursively(CONFIG_DIR.getParentFile().getParentFile());
            // 内置Tomcat未启动（MockMvc），RA服务器证书的HTTPS连接器写入此处的 conf/server.xml
            System.setProperty("catalina.home", new File(CONFIG_DIR, "tomcat").getPath());
            // Port 0 lets the OS pick a free port, and TestCaServer serves it from here on.
            CA = new TestCaServer(0);
        } catch (Exception e) {
            // Rethrowing unchecked aborts class loading, so no test runs on a half-prepared
            // environment.
            throw new IllegalStateException(e);
        }
    }

    // Read when the context starts, which is after the static drop; createDatabaseIfNotExist makes
    // the driver create the empty schema on first connect.
    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        registry.add("db.master.url", () -> String.format(URL, DB) + "&createDatabaseIfNotExist=true");
    }

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * 管理员：签名密钥、证书和登录后的会话
     */
    public static class Admin {
        /**
         * Signs both the request headers and the login challenge.
         */
        public final PrivateKey key;
        public final X509Certificate cert;
        /**
         * Null until login stores the JSESSIONID from the challenge reply; send adds it only when
         * present.
         */
        public Cookie session;

        public Admin(PrivateKey key, X509Certificate cert) {
            this.key = key;
            this.cert = cert;
        }

        /**
         * Lowercase hex without leading zeros, e.g. serial 255 becomes "ff"; TestCaServer keys its
         * admins and status maps the same way.
         */
        public String sn() {
            return cert.getSerialNumber().toString(16);
        }
    }

    // ---------------------------------------------------------------- 请求

    protected MockHttpServletResponse send(MockHttpServletRequestBuilder builder, Admin as) throws Exception {
        // Calls with no user, or made before login, go out without a cookie, as the wizard calls
        // do.
        if (as != null && as.session != null) {
            builder.cookie(as.session);
        }
        return mvc.perform(builder).andReturn().getResponse();
    }

    /**
     * 带 AuditSignAspect 所验请求头（sn、timestamp、sign）的请求，json 为空时无请求体
     */
    protected MockHttpServletRequestBuilder signed(HttpMethod method, String uri, String json, Admin as) throws Exception {
        // The same timestamp goes into the header and into the signed content, so the server can
        // rebuild exactly what was signed.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // uri is signed as passed, so a query string written into it, as in the template sync
        // call, is part of the signed text.
        MockHttpServletRequestBuilder builder = request(method, uri)
                .header("sn", as.sn()).header("timestamp", timestamp)
                .header("sign", AdminSigner.pkcs7(AdminSigner.content(uri, null, json, timestamp), as.key, as.cert));
        // With null json no content type is set either, which suits GET requests.
        if (json != null) {
            builder.contentType(MediaType.APPLICATION_JSON).content(json);
        }
        return builder;
    }

    /**
     * 带签名请求头的表单上传
     */
    protected MockMultipartHttpServletRequestBuilder signedUpload(String uri, MockMultipartFile file,
                                                                  Map<String, String> form, Admin as) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis());
        MockMultipartHttpServletRequestBuilder builder = multipart(uri);
        builder.file(file);
        // Form fields are sent as parameters and also passed to the signature content; the file
        // part is not given to AdminSigner.content.
        form.forEach(builder::param);
        builder.header("sn", as.sn()).header("timestamp", timestamp)
                .header("sign", AdminSigner.pkcs7(AdminSigner.content(uri, form, null, timestamp), as.key, as.cert));
        return builder;
    }

    // Decodes as UTF-8 whatever charset the response declares.
    protected JSONObject json(MockHttpServletResponse response) throws Exception {
        return JSON.parseObject(response.getContentAsString(StandardCharsets.UTF_8));
    }

    protected String body(MockHttpServletResponse response) throws Exception {
        return response.getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * 成功的请求（HTTP 200），返回应答体
     */
    protected String ok(MockHttpServletRequestBuilder builder, Admin as) throws Exception {
        MockHttpServletResponse response = send(builder, as);
        // The body is the assertion message, so a failed call shows the server's error reply.
        assertEquals(200, response.getStatus(), body(response));
        return body(response);
    }

    // ---------------------------------------------------------------- 初始化与登录

    /**
     * 初始化向导（只做一次）：不配置密码机，连接CA，RA服务器证书，加密密钥，授权业务管理员和审计员，完成安装；
     * 然后业务管理员登录、同步模板，签发一名业务操作员（录入、签发）并登录
     */
    protected synchronized void initialized() throws Exception {
        // The static users outlive a single test class in the same JVM, so later callers return
        // here at once; synchronized keeps two callers from running the wizard together.
        if (operator != null) {
            return;
        }
        // Wizard calls are sent with no user and no signature headers.
        ok(post("/v1/init/hsm/no"), null);
        // Base64 text of a certificates-only p7b, uploaded first to test the connection and then
        // to save the CA configuration.
        MockMultipartFile chain = new MockMultipartFile("file", "ca.p7b", "application/x-pkcs7-certificates", CA.caChainP7b());
        String caUri = "/v1/init/ca/config/127.0.0.1/" + CA.port();
        ok(multipart("/v1/init/ca/connect/127.0.0.1/" + CA.port()).file(chain), null);
        ok(multipart(caUri).file(chain), null);
        // The reply is a JSON string holding the zip file name, so its quotes are stripped before
        // the name is used as a parameter.
        String zip = ok(post("/v1/init/ra/p10").param("certDn", "CN=RA Server,O=Test,C=CN").param("keyLength", "2048"), null);
        byte[] zipBytes = send(get("/v1/init/ra/certReq").param("zipFileName", zip.replace("\"", "")), null).getContentAsByteArray();
        // The zip holds the RA signing request and the encryption public key, looked up below by
        // entry name.
        Map<String, String> req = unzip(zipBytes);
        // issued[0] is the Base64 p7b chain and issued[1] the Base64 envelope holding the
        // encryption certificate.
        Object[] issued = CA.issueRaServerCerts(req.get("RACertReq.p10"), req.get("RAEncPubKey.pem"));
        ok(multipart("/v1/init/ra/config")
                .file(new MockMultipartFile("certChain", "ra.p7b", "application/x-pkcs7-certificates", (byte[]) issued[0]))
                .file(new MockMultipartFile("enc", "ra.enc", "text/plain", ((String) issued[1]).getBytes())), null);
        ok(post("/v1/init/encrypt/key").contentType(MediaType.APPLICATION_JSON).content("{}"), null);
        // Types 1 and 2 are stored by the CA stub, which reports them back through its login
        // lookup.
        admin = newAdmin(1, "CN=RA Admin,O=Test,C=CN");
        auditor = newAdmin(2, "CN=RA Auditor,O=Test,C=CN");
        ok(post("/v1/init/admin/author/1/card01/" + admin.sn()), null);
        ok(post("/v1/init/admin/author/2/card02/" + auditor.sn()), null);
        ok(get("/v1/init/ra/system"), null);
        // Logins come only after installation, and the template sync needs both the admin session
        // and the signed headers.
        login(admin);
        login(auditor);
        // Pulls the CA stub's template list into the RA before any certificate is issued.
        ok(signed(HttpMethod.GET, "/v1/manager/temp_syn?pageNo=1&pageSize=10", null, admin), admin);
        // Issued by the admin who is already logged in, then logged in itself.
        operator = issueOperator("CN=Operator,O=Test,C=CN", "[3,5]");
        login(operator);
    }

    // The CA stub records the admin and issues its certificates; adminCert finds the signing
    // certificate by matching the public key.
    private Admin newAdmin(int adminType, String dn) {
        KeyPair keys = CA.newAdmin(adminType, dn);
        return new Admin(keys.getPrivate(), CA.adminCert(keys));
    }

    // Reads each entry whole as UTF-8 text and trims it; entry order is kept, and a repeated name
    // overwrites the earlier text.
    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                byte[] buf = new byte[8192];
                StringBuilder text = new StringBuilder();
                int n;
                // read returns -1 at the end of the current entry, which ends this loop without
                // leaving the stream.
                while ((n = in.read(buf)) > 0) {
                    text.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                }
                entries.put(entry.getName(), text.toString().trim());
            }
        }
        return entries;
    }

    /**
     * 挑战值登录：对挑战值的PKCS#7签名，登录请求本身也带请求签名；挑战值存于取它时的会话，登录沿用该会话
     */
    protected JSONObject login(Admin as) throws Exception {
        // Fetched without a cookie; the session that stores the challenge is opened by this call.
        MockHttpServletResponse challenge = send(get("/v1/login/challenge/" + as.sn()), null);
        assertEquals(200, challenge.getStatus(), body(challenge));
        // Kept so that the signed login below runs in the same session that holds the challenge.
        as.session = challenge.getCookie("JSESSIONID");
        // The reply is a JSON string, so its quotes are stripped and the bare challenge is signed
        // as UTF-8 bytes.
        String signData = AdminSigner.pkcs7(body(challenge).replace("\"", "").getBytes(StandardCharsets.UTF_8), as.key, as.cert);
        String body = "{\"cardNo\":\"card\",\"sn\":\"" + as.sn() + "\",\"signData\":\"" + signData + "\"}";
        // Passing as to both calls gives the login its own header signature as well as the
        // challenge session cookie.
        MockHttpServletResponse response = send(signed(HttpMethod.POST, "/v1/login/manager", body, as), as);
        assertEquals(200, response.getStatus(), body(response));
        return json(response);
    }

    /**
     * 业务管理员签发一张业务操作员软证书（RA产生密钥）、确认并下载 p12，得到可登录的操作员
     */
    protected Admin issueOperator(String dn, String roles) throws Exception {
        // The reply carries transId, signSn, encSn, encCert and certName, which the confirm and
        // download steps below use.
        JSONObject issued = JSON.parseObject(ok(signed(HttpMethod.POST, "/v1/manager/ra/operator/soft",
                "{\"certDn\":\"" + dn + "\",\"signAlg\":\"SHA256withRSA\",\"managerTempNo\":\"T_MANAGE\",\"certValidity\":365,"
                        + "\"privateKeyLength\":2048,\"keyAlg\":1,\"roles\":" + roles + ",\"cardNo\":\"op\"}", admin), admin));
        JSONObject confirm = new JSONObject();
        confirm.put("signSn", issued.getString("signSn"));
        confirm.put("encSn", issued.getString("encSn"));
        confirm.put("encCert", issued.getString("encCert"));
        confirm.put("soft", true);
        // Confirm goes with the admin cookie but without signature headers.
        ok(post("/v1/manager/ra/operator/confirm/" + issued.getString("transId"))
                .contentType(MediaType.APPLICATION_JSON).content(confirm.toJSONString()), admin);
        String name = issued.getString("certName");
        byte[] p12 = send(signed(HttpMethod.GET, "/v1/manager/ra/operator/soft/" + issued.getString("signSn")
                + "?fileName=" + name, null, admin), admin).getContentAsByteArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        // The password is the part of the file name between the last underscore and ".p12", e.g.
        // "op_x7k2.p12" gives "x7k2".
        String pwd = name.substring(name.lastIndexOf('_') + 1, name.length() - ".p12".length());
        store.load(new ByteArrayInputStream(p12), pwd.toCharArray());
        Enumeration<String> aliases = store.aliases();
        // Only the first alias is read, so the key and certificate both come from that one entry.
        String alias = aliases.nextElement();
        return new Admin((PrivateKey) store.getKey(alias, pwd.toCharArray()), (X509Certificate) store.getCertificate(alias));
    }

    /**
     * 接入实体及其证书，返回签名证书的私钥和证书
     */
    protected Object[] customerWithCert(String number) throws Exception {
        // Registers a client, grants it templates, issues and confirms a T_SYS certificate, then
        // downloads the zip and opens the signing keystore in it.
        ok(signed(HttpMethod.POST, "/v1/client", "{\"customerSysNumber\":\"" + number + "\",\"customerSysName\":\"" + number
                + "\",\"customerSysIp\":\"127.0.0.1\",\"inSysScope\":[]}", admin), admin);
        // The new record's id is read back from the customer_sys table by its number.
        long id = jdbc.queryForObject("SELECT id FROM customer_sys WHERE customer_sys_number = ?", Long.class, number);
        // Grants two template codes joined by '#', including T_SYS, which the certificate below
        // uses.
        ok(signed(HttpMethod.PUT, "/v1/client/temp", "{\"customsysId\":" + id + ",\"tempAuthNos\":\"T_USER#T_SYS\"}", admin), admin);
        JSONObject cert = JSON.parseObject(ok(signed(HttpMethod.POST, "/v1/client/certs", "{\"customerSysId\":" + id
                + ",\"customerSysNumber\":\"" + number + "\",\"certDn\":\"CN=" + number + ",O=Test,C=CN\",\"certValidity\":365,"
                + "\"signAlg\":\"SHA256withRSA\",\"privateKeyLength\":2048,\"tempNo\":\"T_SYS\"}", admin), admin));
        // The transaction id and certificate serial go in the path, and the call has no signature
        // headers.
        ok(post("/v1/client/certs/confirm/" + cert.getString("transId") + "/" + cert.getString("certSn")), admin);
        byte[] zip = send(signed(HttpMethod.GET, "/v1/client/certs/file/" + number + "/" + cert.getString("certSn"), null, admin),
                admin).getContentAsByteArray();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names may carry a directory, so only the part after the last '/' is
                // matched.
                String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
                if (name.startsWith("SignCert_")) {
                    // The password is the text between "SignCert_" and the last dot, e.g.
                    // "SignCert_x7k2.pfx" gives "x7k2".
                    String pwd = name.substring("SignCert_".length(), name.lastIndexOf('.'));
                    KeyStore store = KeyStore.getInstance("PKCS12");
                    // Loaded straight from the zip stream, which yields only the current entry's
                    // bytes.
                    store.load(in, pwd.toCharArray());
                    Enumeration<String> aliases = store.aliases();
                    String alias = aliases.nextElement();
                    // Returns {PrivateKey, Certificate} from the first alias.
                    return new Object[]{store.getKey(alias, pwd.toCharArray()), store.getCertificate(alias)};
                }
            }
        }
        // Reached only when no entry name starts with SignCert_.
        throw new IllegalStateException("no sign keystore in " + number);
    }

    // Decodes Base64 PKCS#8 text into an RSA private key; a key of any other algorithm makes
    // generatePrivate throw.
    protected static PrivateKey privateKey(String pkcs8B64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(Base64.decode(pkcs8B64)));
    }
}
