/*
 * A shared Spring Boot test base that brings up the CA services against one database and builds
 * fixtures through the same service calls the setup pages make. The DynamicPropertySource hook
 * creates the database and loads the schema before the context starts. initCa then reloads the
 * schema, resets the static caches in Constants and walks the init steps. It stores the admin key
 * pair and serial in static fields that adminSign, login, adminCert and auditSignBean read. These
 * statics outlive a single test class in one JVM, so a later initCa with the same algorithm reuses
 * the CA; userCaWithRa and crlTemplate build on it and look up the new rows by the unique names
 * they generate.
 */
package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateVO;
import com.ralvalor.pki.ca.certmanager.service.ra.IRAmanagerService;
import com.ralvalor.pki.ca.certmanager.service.racert.RaManagerCertService;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RATemplateSaveReq;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RAinfoSaveReq;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.securitymanager.service.vo.ExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.userca.UserCaService;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UserCaCertReq;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.extension.util.ExtensionAttr;
import com.ralvalor.pki.ca.securitymanager.service.init.InitService;
import com.ralvalor.pki.ca.securitymanager.service.login.LoginService;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaManagerCertVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.CertIssueInfoVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.LicenseVO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.Security;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.crmf.OptionalValidity;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The CA services as the CA server joins them, on the MariaDB database t_013_ca (tables and seed rows from the CA
 * server's schema.sql and config.json, the one schema kept) and the local Redis, with config.path and catalina.home
 * under target/. {@link #initCa(int, boolean)} starts from empty tables and runs the initialisation steps as the setup
 * pages call them; the licence state a passed check leaves is put in place by {@link #passLicence()} alone.
 */
@SpringBootTest(classes = CaServicesTestBase.TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
abstract class CaServicesTestBase {

    static final String DB = "t_013_ca";
    /**
     * The same URL serves the direct JDBC setup in properties and is handed to the application as
     * db.master.url, so both work on one database.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3306/" + DB + "?useSSL=false&useUnicode=true&characterEncoding=utf8";
    /**
     * Resolved against the working directory, so a sibling ca-server module must be reachable from
     * where the tests run.
     */
    static final Path SCHEMA = Paths.get("../ca-server/src/main/resources/schema.sql");
    /**
     * Made absolute so that config.path and catalina.home, both derived from it, name a fixed
     * directory under target.
     */
    static final Path CONFIG = Paths.get("target/ca-config").toAbsolutePath();
    static final String BASE_DN = "O=T013,C=CN";

    /** The super administrator's key pair and certificate serial of the current CA */
    static KeyPair adminKey;
    /**
     * Set by initCa from the signSn the admin issuance returns, and read by adminCert,
     * auditSignBean and the tests.
     */
    static String adminSn;
    /** The algorithm the current CA was initialised with, null before the first init */
    private static Integer caKeyAlg;

    static {
        // keyPair, adminSign and the P10 builder ask for the "BC" provider by name, and the lookup
        // fails unless it has been registered here.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * DataSource auto-configuration is excluded, so the DataSource injected below comes from the
     * scanned configuration packages. The regex filters keep the ca.auth packages and the certcrl
     * service implementations out of the context.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration(exclude = DataSourceAutoConfiguration.class)
    @ComponentScan(basePackages = {"com.ralvalor.pki.ca", "com.ralvalor.pki.auth", "com.ralvalor.pki.auditlog",
            "com.ralvalor.pki.core.constants", "com.ralvalor.pki.core.utils", "com.ralvalor.pki.dao.config",
            "com.ralvalor.pki.cache.config", "com.ralvalor.pki.dynamic"},
            excludeFilters = @ComponentScan.Filter(type = FilterType.REGEX,
                    pattern = {"com\\.ralvalor\\.pki\\.ca\\.auth\\..*", "com\\.ralvalor\\.pki\\.ca\\.certcrl\\.service\\.impl\\..*"}))
    static class TestApp {
    }

    /**
     * Used both by jdbc() for direct queries and by initCa to reload the schema.
     */
    @Autowired
    DataSource dataSource;
    @Autowired
    InitService initService;
    @Autowired
    TemplateService templateService;
    @Autowired
    UserCaService userCaService;
    @Autowired
    CrlTemplateService crlTemplateService;
    @Autowired
    IRAmanagerService raManagerService;
    @Autowired
    RaManagerCertService raManagerCertService;

    /**
     * Runs before the application context is built, which is why it opens its own DriverManager
     * connections with the pki/pki credentials instead of using the DataSource.
     */
    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        // The tables must exist before the context starts: Shiro reads the menus and InitCaInfo the CA rows.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "pki", "pki");
             Statement s = c.createStatement()) {
            // Connects without a database name because t_013_ca may not exist yet; IF NOT EXISTS
            // lets reruns pass.
            s.execute("CREATE DATABASE IF NOT EXISTS " + DB + " DEFAULT CHARSET utf8mb4");
        }
        try (Connection c = DriverManager.getConnection(URL, "pki", "pki")) {
            loadSchema(c);
        }
        Path tomcat = CONFIG.resolve("tomcat");
        Files.createDirectories(tomcat.resolve("conf"));
        // Points catalina.home at a folder that has a conf directory, where initCa later writes a
        // minimal server.xml.
        System.setProperty("catalina.home", tomcat.toString());
        registry.add("db.master.url", () -> URL);
        registry.add("config.path", () -> CONFIG + "/");
    }

    /** Drops every table, then creates them and the seed rows from the schema, with the initial config.json row. */
    private static void loadSchema(Connection c) throws Exception {
        // Table names are collected first, and the ResultSet is closed before any table is dropped
        // with a separate statement.
        List<String> tables = new ArrayList<>();
        try (ResultSet rs = c.getMetaData().getTables(DB, null, "%", new String[] {"TABLE"})) {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        try (Statement s = c.createStatement()) {
            for (String table : tables) {
                s.execute("DROP TABLE `" + table + "`");
            }
        }
        // Runs the whole schema script, including its seed rows, on the emptied database.
        ScriptUtils.executeSqlScript(c, new FileSystemResource(SCHEMA.toFile()));
        try (java.sql.PreparedStatement p = c.prepareStatement(
                "INSERT INTO config_file (file_name, file_value, gmt_create) VALUES ('config.json', ?, NOW())")) {
            // config.json is stored trimmed, so surrounding whitespace or a trailing newline in
            // the file does not reach file_value.
            p.setString(1, new String(Files.readAllBytes(Paths.get("../ca-server/src/main/resources/config.json")),
                    StandardCharsets.UTF_8).trim());
            p.executeUpdate();
        }
    }

    /**
     * Ensures an initialised CA of the key algorithm (1 RSA, 2 SM2), made afresh when the current one is of another
     * algorithm or fresh is true.
     */
    void initCa(int keyAlg, boolean fresh) throws Exception {
        // With fresh false and the same algorithm as the last completed init, the CA, admin key
        // and serial are kept. For example, two calls to initCa(2, false) share one CA, while a
        // following initCa(1, false) rebuilds it.
        if (!fresh && Integer.valueOf(keyAlg).equals(caKeyAlg)) {
            return;
        }
        // Cleared before any work, so if a step below fails the next call rebuilds the CA instead
        // of reusing a half-built one.
        caKeyAlg = null;
        try (Connection c = dataSource.getConnection()) {
            loadSchema(c);
        }
        // The tables were just emptied, so the in-memory CA info, admin CA id, licence and CMP
        // request info in Constants are reset to match.
        Constants.CA_INFO.clear();
        Constants.ADMIN_CA_ID = null;
        Constants.LICENSE = null;
        Constants.CMP_REQ_INFO.clear();
        // Removes the km and license folders left under config.path by a previous CA.
        deleteTree(CONFIG.resolve("km").toFile());
        deleteTree(CONFIG.resolve("license").toFile());
        // Writes a fresh server.xml with one Catalina service under catalina.home/conf each time.
        Files.write(CONFIG.resolve("tomcat/conf/server.xml"),
                "<Server><Service name=\"Catalina\"></Service></Server>".getBytes(StandardCharsets.UTF_8));

        // Steps are called in the order of the setup pages, and each result passes through ok, so
        // the first failure ends the test with its error.
        ok(initService.reportInitStep(0));
        ok(initService.reportInitStep(1));
        ok(initService.saveBasicConfig("C=CN"));
        CertIssueInfoVO root = new CertIssueInfoVO();
        root.setDn("CN=T013 Root CA," + BASE_DN);
        root.setKeyAlg(keyAlg);
        // The root gets 3650 days; the CA server certificate below gets 365 days and carries
        // localhost as a subject alternative name of attribute type "2".
        root.setValidity(3650L);
        ok(initService.doIssueSelfRootCert(root));
        CertIssueInfoVO server = new CertIssueInfoVO();
        server.setDn("CN=T013 CA Server," + BASE_DN);
        server.setValidity(365L);
        ExtensionAttr san = new ExtensionAttr();
        san.setAttrType("2");
        san.setAttrValue("localhost");
        server.setSubjectAlternativeName(san);
        ok(initService.doIssueCaServerCert(server));
        ok(initService.genEncryptKey(null));

        // Kept in the static field because adminSign later signs challenges with this private key.
        adminKey = keyPair(keyAlg);
        CaManagerCertVO admin = new CaManagerCertVO();
        admin.setDn("CN=T013 Super Admin," + BASE_DN);
        admin.setType(1);
        admin.setValidity(365L);
        // The P10 is signed with the admin private key using SHA256withRSA or SM3withSM2 to match
        // keyAlg, and is sent as Base64 DER.
        admin.setP10(Base64.toBase64String(new JcaPKCS10CertificationRequestBuilder(new X500Name(admin.getDn()),
                adminKey.getPublic()).build(new JcaContentSignerBuilder(signAlg(keyAlg)).setProvider("BC")
                .build(adminKey.getPrivate())).getEncoded()));
        // A second, separate key pair supplies the encryption public key; its private half is not
        // kept.
        admin.setSubjectPublicKeyInfo(encPublicKeyInfo(keyPair(keyAlg).getPublic()));
        Map<String, Object> issued = (Map<String, Object>) ok(initService.doIssueCaAdminCert(admin, false)).getInfo();
        // Of the two serials returned, the signing one becomes adminSn; the encryption serial is
        // used only in the confirmation call that follows.
        adminSn = (String) issued.get("signSn");
        // The client has written the pair to its key and confirms it.
        ok(raManagerCertService.doVerifyPriCertStatus(adminSn, (String) issued.get("encSn")));
        ok(initService.reportInitStep(6));
        ok(initService.reportInitStep(7));
        ok(initService.reportInitStep(8));
        // Set last, so only a fully completed init lets a later call with the same algorithm
        // return early.
        caKeyAlg = keyAlg;
    }

    /** The state a passed licence check leaves: a current licence row and the cached licence. */
    void passLicence() {
        // Drops the milliseconds, then goes back one day so the licence is already in force. For
        // example, 1,700,000,000,123 ms becomes 1,700,000,000,000 minus 86,400,000. The end date
        // is 365 days after begin.
        Date begin = new Date(System.currentTimeMillis() / 1000 * 1000 - 86400000L);
        Date end = new Date(begin.getTime() + 365L * 86400000L);
        // Deletes any earlier licence, so the inserted row is the only current one.
        jdbc().update("DELETE FROM license");
        jdbc().update("INSERT INTO license (file_name, file_hash, begin_time, end_time, max_cert_count, is_current, gmt_create)"
                + " VALUES ('test.lic', '', ?, ?, 1000, 1, NOW())", begin, end);
        LicenseVO licence = new LicenseVO();
        licence.setNeedLicense(LicenseVO.IsNeedLicense.YES.getValue());
        licence.setBeginTime(begin);
        licence.setEndTime(end);
        licence.setMaxCertCount(1000);
        // The count starts from the certificates already in cert_data, so certificates issued in
        // earlier steps count toward the 1000 limit.
        licence.setCurrentCertCount(new AtomicInteger(jdbc().queryForObject("SELECT COUNT(*) FROM cert_data", Integer.class)));
        // Written straight into the static cache; no licence check is run here.
        Constants.LICENSE = licence;
    }

    /**
     * A user CA (root, from a new CA template), a user template of it in force (certPatterm 1 single, 2 double) and an
     * RA bound to the template. Returns {templateCode, raId, userCaId, templateId}.
     */
    Object[] userCaWithRa(int keyAlg, int certPatterm) throws Exception {
        // A base-36 nanoTime suffix keeps the template, CA and RA names unique across calls, since
        // each id is later looked up by name.
        String suffix = Long.toString(System.nanoTime(), 36);
        // A CA template of type 4 with critical basic constraints, critical key usage and a
        // non-critical subject key identifier; the values are in the template service's own string
        // forms.
        TemplateInfoVO caTemplate = template("CA-" + suffix, 4, keyAlg, null,
                ext("2.5.29.19", 1, "1"), ext("2.5.29.15", 1, "5,6#5,6"), ext("2.5.29.14", 2, ""));
        ok(templateService.saveTemplate(caTemplate));
        Long caTemplateId = jdbc().queryForObject("SELECT id FROM template WHERE name = ?", Long.class, caTemplate.getName());
        // Each template is switched to status 2 through its code before it is used further.
        ok(templateService.updateTemplateStatus(code(caTemplateId), 2));

        UserCaCertReq userCa = new UserCaCertReq();
        userCa.setUserCaName("UserCA-" + suffix);
        userCa.setTemplateId(caTemplateId.intValue());
        userCa.setSubjectDn("CN=User CA " + suffix + "," + BASE_DN);
        userCa.setPeriod(3650);
        userCa.setParams("[]");
        ok(userCaService.genRootUserCa(userCa));
        Long userCaId = jdbc().queryForObject("SELECT id FROM ca WHERE name = ?", Long.class, userCa.getUserCaName());

        // A user template of type 1, bound to the new user CA through caId, carrying key usage,
        // authority and subject key identifiers and CRL distribution points.
        TemplateInfoVO userTemplate = template("User-" + suffix, 1, keyAlg, userCaId,
                ext("2.5.29.15", 1, "0,1#2,3,4"), ext("2.5.29.35", 2, ""), ext("2.5.29.14", 2, ""), ext("2.5.29.31", 2, ""));
        // Replaces the single-certificate default that template() sets.
        userTemplate.setCertPatterm(certPatterm);
        ok(templateService.saveTemplate(userTemplate));
        Long templateId = jdbc().queryForObject("SELECT id FROM template WHERE name = ?", Long.class, userTemplate.getName());
        ok(templateService.updateTemplateStatus(code(templateId), 2));

        RAinfoSaveReq ra = new RAinfoSaveReq();
        ra.setName("RA-" + suffix);
        ra.setIp("127.0.0.1");
        ra.setRaBaseDn("OU=RA" + suffix + "," + BASE_DN);
        ok(raManagerService.saveRAinfo(ra));
        Long raId = jdbc().queryForObject("SELECT id FROM ra WHERE name = ?", Long.class, ra.getName());
        RATemplateSaveReq raTemplates = new RATemplateSaveReq();
        raTemplates.setId(raId);
        // Template ids are sent as one string, holding a single id here.
        raTemplates.setTemplateIds(String.valueOf(templateId));
        ok(raManagerService.saveRATemplates(raTemplates));
        // The array has a fifth element after the four named above: the RA base DN given to
        // saveRAinfo.
        return new Object[] {code(templateId), raId, userCaId, templateId, "OU=RA" + suffix + "," + BASE_DN};
    }

    /** An HTTP-published CRL template of the user CA, linked to the user template. Returns its id. */
    Long crlTemplate(Long userCaId, Long templateId) {
        CrlTemplateExtensionVO crl = new CrlTemplateExtensionVO();
        crl.setCaId(userCaId);
        crl.setCrlTempName("CRL-" + Long.toString(System.nanoTime(), 36));
        CrlTemplateVO config = new CrlTemplateVO();
        config.setCrlMaxCertNumber(1000L);
        config.setCrlPeriod(60);
        config.setDrlPeriod(0);
        config.setQueryType(2);
        config.setCrlSignAlg("1");
        crl.setCrlConfig(config);
        // Both extensions, CRL number and authority key identifier, are listed with empty values
        // and flag 0.
        crl.setCrlExtension(Arrays.asList(new CrlExtensionVO("2.5.29.20", "", 0), new CrlExtensionVO("2.5.29.35", "", 0)));
        ok(crlTemplateService.saveCrlTemplate(crl));
        // The id is read back by the unique name before the CRL template is linked to the user
        // template.
        Long crlTempId = jdbc().queryForObject("SELECT id FROM crl_template WHERE crl_temp_name = ?", Long.class, crl.getCrlTempName());
        ok(templateService.linkCrlTemplate(templateId, crlTempId));
        return crlTempId;
    }

    /**
     * Templates are addressed by code in updateTemplateStatus and in what userCaWithRa returns, so
     * the code is read from the row by id.
     */
    private String code(Long templateId) {
        return jdbc().queryForObject("SELECT code FROM template WHERE id = ?", String.class, templateId);
    }

    /**
     * keyAlg 1 gives 2048-bit keys and sign algorithm code "3"; any other value gives 256-bit keys
     * and code "1". certPatterm starts at 1 and maximum validity at 3650 days.
     */
    private static TemplateInfoVO template(String name, int type, int keyAlg, Long caId, ExtensionVO... extensions) {
        TemplateInfoVO template = new TemplateInfoVO();
        template.setName(name);
        template.setType(type);
        template.setCaId(caId);
        template.setCertPatterm(1);
        template.setKeyAlg(keyAlg);
        template.setKeySize(keyAlg == 1 ? 2048 : 256);
        template.setSignAlg(keyAlg == 1 ? "3" : "1");
        template.setMaxValidity(3650);
        template.setIssueCertType(0);
        template.setExtensions(Arrays.asList(extensions));
        return template;
    }

    private static ExtensionVO ext(String oid, int critical, String value) {
        ExtensionVO extension = new ExtensionVO();
        extension.setExtnId(oid);
        extension.setIsCritical(critical);
        extension.setValue(value);
        return extension;
    }

    static KeyPair keyPair(int keyAlg) throws Exception {
        KeyPairGenerator generator;
        // keyAlg 1 yields an RSA 2048 key pair; every other value yields an EC key on the
        // sm2p256v1 curve, both from Bouncy Castle.
        if (keyAlg == 1) {
            generator = KeyPairGenerator.getInstance("RSA", "BC");
            generator.initialize(2048);
        } else {
            generator = KeyPairGenerator.getInstance("EC", "BC");
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        }
        return generator.generateKeyPair();
    }

    static String signAlg(int keyAlg) {
        // Uses the same 1-versus-other split as keyPair, so a P10 is always signed with the
        // algorithm that matches its key.
        return keyAlg == 1 ? "SHA256withRSA" : "SM3withSM2";
    }

    /** The encryption public key as the setup page sends it: 04|X|Y for SM2, the modulus for RSA */
    private static String encPublicKeyInfo(PublicKey publicKey) {
        // For an EC key the result is 0x04, then X, then Y, each left-padded to 32 bytes, 65 bytes
        // in all. For example, an X with 31 significant bytes gets one leading zero.
        if (publicKey instanceof ECPublicKey) {
            ECPublicKey ec = (ECPublicKey) publicKey;
            byte[] point = new byte[65];
            point[0] = 4;
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, ec.getW().getAffineX()), 0, point, 1, 32);
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, ec.getW().getAffineY()), 0, point, 33, 32);
            return Base64.toBase64String(point);
        }
        // Any other key is cast to RSA, and only the unsigned modulus is sent, so a 2048-bit key
        // gives 256 bytes.
        return Base64.toBase64String(BigIntegers.asUnsignedByteArray(
                ((java.security.interfaces.RSAPublicKey) publicKey).getModulus()));
    }

    /**
     * The administrator's PKCS#7 signature over the content as the client sends it: SignedData with the content attached,
     * SM3 digest, SM2 signature over the content itself.
     */
    static String adminSign(String content, X509Certificate adminCert) throws Exception {
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        // Fixed to SM3withSM2 whatever the CA algorithm is, so it expects adminKey to be an SM2
        // key; the tests shown initialise with algorithm 2.
        Signature signature = Signature.getInstance("SM3withSM2", "BC");
        signature.initSign(adminKey.getPrivate());
        signature.update(data);
        AlgorithmIdentifier sm3 = new AlgorithmIdentifier(GMObjectIdentifiers.sm3);
        // The signer is named by the certificate's issuer and serial, and signed attributes are
        // null, so the signature covers the raw content bytes.
        SignerInfo signerInfo = new SignerInfo(new ASN1Integer(1), new IssuerAndSerialNumber(
                X500Name.getInstance(adminCert.getIssuerX500Principal().getEncoded()), adminCert.getSerialNumber()), sm3, null,
                new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign), new DEROctetString(signature.sign()), null);
        // Version 1 SignedData with the content embedded as id-data and no certificates or CRLs,
        // so the admin certificate itself is not carried.
        SignedData signedData = new SignedData(new ASN1Integer(1), new DERSet(sm3),
                new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(data)), null, null, new DERSet(signerInfo));
        return Base64.toBase64String(new ContentInfo(PKCSObjectIdentifiers.signedData, signedData).getEncoded());
    }

    /** The super administrator's login on a fresh Shiro subject: challenge, then its signature. */
    Result login(LoginService loginService, SecurityManager securityManager) throws Exception {
        // Installs the security manager globally and binds a newly built subject, so each login
        // starts unauthenticated.
        SecurityUtils.setSecurityManager(securityManager);
        ThreadContext.bind(new Subject.Builder(securityManager).buildSubject());
        // The challenge is signed as returned, and the same signature serves as the login proof
        // and inside the audit bean.
        String sign = adminSign((String) loginService.getChallenge().get("challenge"), adminCert());
        return loginService.login(sign, auditSignBean(sign));
    }

    /** The super administrator's signing certificate of the current CA. */
    X509Certificate adminCert() {
        // Joins manage_cert to manage_cert_data on id to get the stored certificate for adminSn,
        // which is only meaningful after initCa has set it.
        return CertUtil.getCertFromStr(jdbc().queryForObject("SELECT d.data FROM manage_cert_data d"
                + " JOIN manage_cert m ON d.id = m.id WHERE m.sn = ?", String.class, adminSn));
    }

    /** A request validity from now, of the given days. */
    static CertTemplate validity(long days) {
        Date now = new Date();
        // Days are converted at 86,400,000 ms each; for example, 365 puts the end 31,536,000,000
        // ms after now.
        return new CertTemplateBuilder().setValidity(new OptionalValidity(new Time(now),
                new Time(new Date(now.getTime() + days * 86400000L)))).build();
    }

    static AuditSignBean auditSignBean(String sign) {
        AuditSignBean bean = new AuditSignBean();
        bean.setSn(adminSn);
        bean.setSign(sign);
        // The key algorithm code 2 and the loopback IP are fixed, matching the SM2 signature that
        // adminSign produces.
        bean.setKeyAlg(2);
        bean.setIp("127.0.0.1");
        return bean;
    }

    JdbcTemplate jdbc() {
        // A new template is made on each call over the shared DataSource.
        return new JdbcTemplate(dataSource);
    }

    static Result ok(Result result) {
        // Fails the test with the result's error as the message, and otherwise returns the result
        // so callers can read its info.
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getError()));
        return result;
    }

    private static void deleteTree(File file) {
        // Deletes depth-first, children before their directory; for a missing path listFiles gives
        // null and the final delete simply returns false.
        File[] children = file.listFiles();
        if (null != children) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
