package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.ca.sdk.CmpApi;
import com.ralvalor.ca.sdk.SdkResult;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * The CA's LDAP publication service (074, on the slapd of .ci/slapd) and OCSP
 * responder (081), each started from its jar with a certificate the CA issued for its key, configured on the CA;
 * the crons publish an issued certificate to LDAP and push its revocation to the responder, and the CRL of an
 * LDAP CRL template lands in LDAP. Everything is read back where the certificate's own extensions point.
 */
@Order(6)
class PublishTest extends CaServerTestSupport {

    private static final String DIR = new File("target/ca-test").getAbsolutePath() + "/";

    private static final List<Process> SERVICES = new ArrayList<>();

    @AfterAll
    static void stopServices() {
        SERVICES.forEach(Process::destroy);
    }

    @Test
    void issuedCertificateIsPublishedToLdapAndItsRevocationReachesTheOcspResponder() throws Exception {
        Process slapd = new ProcessBuilder("bash", "../.ci/slapd").inheritIO().start();
        assertEquals(0, slapd.waitFor());
        Admin admin = login(2);
        Admin ldap = new Admin("CN=ldap.publish," + BASE_DN);
        X509Certificate ldapCert = subsystemCert(admin, ldap, 1);
        Admin ocsp = new Admin("CN=ocsp.publish," + BASE_DN);
        X509Certificate ocspCert = subsystemCert(admin, ocsp, 2);
        X509Certificate userCa = context.getBean(CaCertDao.class).getCaCertsByCaId(CertificateTest.userCaId).get(0);

        // 074: the chain of the CA that signs its requests, its own key (BKS, alias sign) with the CA's certificate
        writeP7b(DIR + "ldap/ca/admin/chain.p7b", rootCert());
        KeyStore keyStore = KeyStore.getInstance("BKS", "BC");
        keyStore.load(null, null);
        keyStore.setKeyEntry("sign", ldap.signKeyPair.getPrivate(), "password".toCharArray(), new X509Certificate[] {ldapCert, rootCert()});
        Files.createDirectories(Paths.get(DIR + "ldap/sign-key"));
        try (OutputStream out = new FileOutputStream(DIR + "ldap/sign-key/ldap.keystore")) {
            keyStore.store(out, "password".toCharArray());
        }
        int ldapPort = freePort();
        SERVICES.add(start("074_ldap", ldapPort, "--ldap.server.caCert=" + DIR + "ldap/ca",
                "--ldap.server.signKey=" + DIR + "ldap/sign-key", "--ldap.server.signCert=" + DIR + "ldap/sign-cert"));
        // 081: the CA certificates it answers for, its certificate and key
        writeP7b(DIR + "ocsp/ca.p7b", rootCert(), userCa);
        writeP7b(DIR + "ocsp/sign.p7b", ocspCert);
        CertUtil.writeObjToPem(ocsp.signKeyPair, DIR + "ocsp/sign.key");
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "pki", "pki")) {
            connection.createStatement().execute("DROP DATABASE IF EXISTS t_ca_server_ocsp");
        }
        int ocspPort = freePort();
        SERVICES.add(start("081_service", ocspPort, "--config.path=" + DIR + "ocsp",
                "--db.master.url=jdbc:mysql://127.0.0.1:3306/t_ca_server_ocsp?createDatabaseIfNotExist=true&useSSL=false&characterEncoding=utf8"));
        waitForPort(ldapPort, "074_ldap");
        waitForPort(ocspPort, "081_service");

        // the CA's settings (each saved after the link test), then an LDAP template with its LDAP CRL template
        Admin superAdmin = login(1);
        assertEquals(true, json(ok(call(superAdmin, HttpMethod.POST, "/v1/config/ldap", null, map("masterURL",
                "http://127.0.0.1:" + ldapPort + "/api/v1/ldapserver/pkixissue", "slaveURL", "ldap://127.0.0.1:3389")))).get("success"));
        assertEquals(true, json(ok(call(superAdmin, HttpMethod.POST, "/v1/config/ocsp", null, map("interURL",
                "http://127.0.0.1:" + ocspPort + "/api/v1/ocspserver/pkixissue", "networkURL", "http://127.0.0.1:" + ocspPort + "/ocsp")))).get("success"));
        ok(call(admin, HttpMethod.POST, "/v1/crltemplate/add", null, map("crlTempName", "ldap-crl", "caId", CertificateTest.userCaId,
                "crlConfig", map("issuerDn", "CN=User CA 1," + BASE_DN, "crlMaxCertNumber", 1000, "crlPeriod", 1,
                        "crlSignAlg", "1", "queryType", 1),
                "crlExtension", Collections.singletonList(map("extenOid", "2.5.29.20", "isCritical", 0)))));
        Map<String, Object> crlTemplates = json(ok(call(admin, HttpMethod.GET, "/v1/crltemplate/list", map("pageNo", 1, "pageSize", 10,
                "crlTempName", "ldap-crl"), null)));
        Object crlTemplateId = ((Map<?, ?>) ((List<?>) crlTemplates.get("datas")).get(0)).get("id");
        Map<String, Object> template = template(admin, map("name", "user-ldap", "caId", CertificateTest.userCaId, "maxValidity", 365,
                "type", 1, "issueCertType", 1, "extensions", Arrays.asList(map("extnId", "2.5.29.15", "isCritical", 1, "value", "0,1#2,3,4"),
                        map("extnId", "2.5.29.31", "isCritical", 2, "value", ""),
                        map("extnId", "1.3.6.1.5.5.7.1.11", "isCritical", 2, "value", ""))));
        ok(call(admin, HttpMethod.POST, "/v1/template/crl", null, map("certTempId", template.get("id"), "crlTempId", crlTemplateId)));
        ok(call(admin, HttpMethod.POST, "/v1/ra/template", null, map("id", CertificateTest.raId, "templateIds", String.valueOf(template.get("id")))));

        CmpApi ra = ra(CertificateTest.raServer);
        String cn = "p" + Long.toHexString(System.currentTimeMillis());
        X509Certificate cert = CertUtil.getCertFromStr(issueOverCmp(ra, "tx-publish", (String) template.get("code"),
                GMSSLSM2KeyUtils.generateSM2KeyPairByBC(), cn).getSignCert());
        long deadline = System.currentTimeMillis() + 30000;
        String certUrl = ldapUrl(cert, "1.3.6.1.5.5.7.1.11");
        assertArrayEquals(cert.getEncoded(), awaitLdap(certUrl, deadline, value -> true), "not in LDAP at " + certUrl);
        // the CRL the CRL thread published on the template's creation (an older run's CRL has another CA key)
        String crlUrl = ldapUrl(cert, "2.5.29.31");
        assertNotNull(awaitLdap(crlUrl, deadline, value -> signedBy(value, userCa)), "no CRL of the user CA at " + crlUrl);

        String caDn = caDn();
        SdkResult revoked = ra.sendRevokeCertReqMessages(1, "tx-publish-revoke", RA_DN, caDn, cert.getSerialNumber().toString(16),
                null, CRLReason.keyCompromise, "key compromise");
        assertTrue(revoked.isSuccess(), revoked.toString());
        CertificateStatus status = null;
        while (!(status instanceof RevokedStatus) && System.currentTimeMillis() < deadline + 15000) {
            Thread.sleep(1000);
            status = ocspStatus(ocspPort, userCa, cert, ocspCert);
        }
        assertTrue(status instanceof RevokedStatus, "the responder does not say revoked");
        assertEquals(CRLReason.keyCompromise, ((RevokedStatus) status).getRevocationReason());
    }

    /** A server certificate of the CA's subsystem (1 LDAP, 2 OCSP) from the P10 of the server's key. */
    private X509Certificate subsystemCert(Admin admin, Admin server, int deviceType) throws Exception {
        Map<String, Object> request = certRequest(server, 0, 365, true);
        Map<String, Object> issued = json(ok(call(admin, HttpMethod.POST, "/v1/ca/subSystem/cert", null, map("dn", server.dn,
                "p10", request.get("p10"), "subjectPublicKeyInfo", request.get("subjectPublicKeyInfo"), "maxValidity", 365,
                "deviceType", deviceType, "subjectAlternativeName", map("attrType", "2", "attrValue", "localhost")))));
        return CertUtil.getCertFromStr((String) issued.get("signCert"));
    }

    private static Process start(String module, int port, String... settings) throws Exception {
        File jar = new File("../" + module + "/target/" + module + "-1.0.0.jar");
        assertTrue(jar.isFile(), jar + " is missing: package " + module + " first");
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", jar.getPath(), "--server.port=" + port));
        command.addAll(Arrays.asList(settings));
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(DIR + module + ".log")).start();
    }

    private static void writeP7b(String path, X509Certificate... certs) throws Exception {
        Files.createDirectories(Paths.get(path).getParent());
        Files.write(Paths.get(path), ("-----BEGIN PKCS7-----\n" + GMSSLX509Utils.createCertChainByCerts(Arrays.asList(certs))
                + "\n-----END PKCS7-----\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** The LDAP URL (ldap://host:port/dn?attribute;binary) the certificate's extension names. */
    private static String ldapUrl(X509Certificate cert, String extensionOid) {
        Matcher matcher = Pattern.compile("ldap://[\\x20-\\x7e]+?;binary")
                .matcher(new String(cert.getExtensionValue(extensionOid), StandardCharsets.ISO_8859_1));
        assertTrue(matcher.find(), "no LDAP URL in " + extensionOid);
        return matcher.group();
    }

    /** The value at an LDAP URL once the check accepts it (polled every second until the deadline), else null. */
    private static byte[] awaitLdap(String url, long deadline, Predicate<byte[]> check) throws Exception {
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(1000);
            byte[] value = ldapValue(url);
            if (null != value && check.test(value)) {
                return value;
            }
        }
        return null;
    }

    private static boolean signedBy(byte[] crl, X509Certificate issuer) {
        try {
            ((X509CRL) CertificateFactory.getInstance("X.509", "BC").generateCRL(new ByteArrayInputStream(crl))).verify(issuer.getPublicKey(), "BC");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The value at an LDAP URL, read anonymously as a relying party does; null while the entry is missing. */
    private static byte[] ldapValue(String url) throws Exception {
        String rest = url.substring("ldap://".length());
        String attribute = rest.substring(rest.indexOf('?') + 1);
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + rest.substring(0, rest.indexOf('/')));
        DirContext ldap = new InitialDirContext(env);
        try {
            Attribute value = ldap.getAttributes(rest.substring(rest.indexOf('/') + 1, rest.indexOf('?')), new String[] {attribute})
                    .get(attribute);
            return null == value ? null : (byte[]) value.get();
        } catch (NamingException e) {
            return null;
        } finally {
            ldap.close();
        }
    }

    /** The responder's answer for the certificate, its signature checked with the responder certificate. */
    private static CertificateStatus ocspStatus(int port, X509Certificate issuer, X509Certificate cert, X509Certificate responder)
            throws Exception {
        CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()
                .get(CertificateID.HASH_SHA1), new JcaX509CertificateHolder(issuer), cert.getSerialNumber());
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ocsp").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/ocsp-request");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new OCSPReqBuilder().addRequest(id).build().getEncoded());
        }
        BasicOCSPResp response = (BasicOCSPResp) new OCSPResp(IOUtils.toByteArray(connection.getInputStream())).getResponseObject();
        assertTrue(response.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(responder)));
        return response.getResponses()[0].getCertStatus();
    }
}
