package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.ca.sdk.CmpApi;
import com.ralvalor.ca.sdk.SdkResult;
import com.ralvalor.ca.vo.TempInfo;
import com.ralvalor.ca.vo.UpdateCertInfo;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;

import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.util.encoders.Base64;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * In the order a CA is used: a user template, an RA with its server
 * certificate, user certificates over CMP from the RA, the RA open API, the certificate actions of the console,
 * archive, statistics, sub CA, cross and subsystem certificates; last (over the HTTP directory) the
 * publishing cron and the CRL with the revoked certificate.
 */
@Order(3)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CertificateTest extends CaServerTestSupport {

    static String templateCode;
    static Long templateId;
    static Long raId;
    static Long userCaId;
    static Long crlTemplateId;
    static BigInteger revokedSn;
    static Admin raServer;
    static String userSn;

    @Test
    @Order(1)
    void userCaAndUserTemplateWithACustomisedExtension() throws Exception {
        Admin admin = login(2);
        ok(call(admin, HttpMethod.POST, "/v1/customize/extension", null, map("customizeExtenName", "employeeNo",
                "customizeExtenOid", "1.2.156.1.8888.1", "encodeType", 1, "customizeExtenDesc", "employee number")));
        Map<String, Object> extensions = json(ok(call(admin, HttpMethod.GET, "/v1/customize/extension", map("pageNo", 1, "pageSize", 10), null)));
        assertEquals(1, ((List<?>) extensions.get("datas")).size(), extensions.toString());

        // a user CA: a root CA template, then the CA itself
        Map<String, Object> rootTemplate = template(admin, map("name", "userca-root", "maxValidity", 3650, "type", 4,
                "extensions", Arrays.asList(map("extnId", "2.5.29.19", "isCritical", 1, "value", "1"),
                        map("extnId", "2.5.29.15", "isCritical", 1, "value", "5,6#5,6"),
                        map("extnId", "2.5.29.14", "isCritical", 2, "value", ""))));
        ok(call(admin, HttpMethod.POST, "/v1/userca/rootca", null, map("userCaName", "userca1", "templateId", rootTemplate.get("id"),
                "subjectDn", "CN=User CA 1," + BASE_DN, "period", 3650, "keyPwd", "11111111")));
        Map<String, Object> userCas = json(ok(call(admin, HttpMethod.GET, "/v1/userca/list", map("pageNo", 1, "pageSize", 10), null)));
        Object userCaCertId = ((Map<?, ?>) ((List<?>) userCas.get("datas")).get(0)).get("userCaCertId");
        Map<String, Object> baseInfo = json(ok(call(admin, HttpMethod.GET, "/v1/userca/baseinfo/" + userCaCertId, null, null)));
        userCaId = ((Number) baseInfo.get("userCaId")).longValue();
        assertNull(baseInfo.get("keyPwd"));

        Map<String, Object> userTemplate = template(admin, map("name", "user-sm2", "caId", userCaId, "maxValidity", 365, "type", 1,
                "openCrl", true, "extensions", Arrays.asList(map("extnId", "2.5.29.15", "isCritical", 1, "value", "0,1#2,3,4"),
                        map("extnId", "2.5.29.14", "isCritical", 2, "value", ""),
                        map("extnId", "2.5.29.35", "isCritical", 2, "value", ""))));
        templateCode = (String) userTemplate.get("code");
        templateId = ((Number) userTemplate.get("id")).longValue();

        // CRLs of the user template's certificates, published over the HTTP directory every minute
        ok(call(admin, HttpMethod.POST, "/v1/crltemplate/add", null, map("crlTempName", "crl1", "caId", userCaId,
                "crlConfig", map("issuerDn", "CN=User CA 1," + BASE_DN, "crlMaxCertNumber", 1000, "crlPeriod", 1,
                        "crlSignAlg", "1", "queryType", 2),
                "crlExtension", Arrays.asList(map("extenOid", "2.5.29.20", "isCritical", 0)))));
        Map<String, Object> crlTemplates = json(ok(call(admin, HttpMethod.GET, "/v1/crltemplate/list", map("pageNo", 1, "pageSize", 10), null)));
        crlTemplateId = ((Number) ((Map<?, ?>) ((List<?>) crlTemplates.get("datas")).get(0)).get("id")).longValue();
        ok(call(admin, HttpMethod.POST, "/v1/template/crl", null, map("certTempId", templateId, "crlTempId", crlTemplateId)));
    }

    @Test
    @Order(2)
    void raIsRegisteredWithItsTemplate() throws Exception {
        Admin admin = login(2);
        ok(call(admin, HttpMethod.POST, "/v1/ra/info", null, map("name", "ra1", "ip", "127.0.0.1", "raBaseDn", "O=RA1," + BASE_DN, "desc", "test RA")));
        Map<String, Object> page = json(ok(call(admin, HttpMethod.GET, "/v1/ra/list", map("pageNo", 1, "pageSize", 10, "name", "ra1"), null)));
        raId = ((Number) ((Map<?, ?>) ((List<?>) page.get("datas")).get(0)).get("id")).longValue();
        ok(call(admin, HttpMethod.POST, "/v1/ra/template", null, map("id", raId, "templateIds", String.valueOf(templateId))));
        String templates = ok(call(admin, HttpMethod.GET, "/v1/ra/template/" + raId, null, null)).getContentAsString();
        assertTrue(templates.contains(templateCode), templates);
    }

    @Test
    @Order(3)
    void raServerAndAdminCertificatesAreIssued() throws Exception {
        Admin admin = login(2);
        raServer = new Admin("CN=ra1.server,O=RA1," + BASE_DN);
        Map<String, Object> request = certRequest(raServer, 0, 365, true);
        request.remove("type");
        request.remove("dn");
        request.put("id", raId);
        request.put("certDn", raServer.dn);
        request.put("subjectAlternativeName", map("attrType", "2", "attrValue", "localhost"));
        Map<String, Object> cert = json(ok(call(admin, HttpMethod.POST, "/v1/ra/cert/server", null, request)));
        raServer.sn = (String) cert.get("sn");

        Admin raAdmin = new Admin("CN=ra1.admin,O=RA1," + BASE_DN);
        request = adminCertRequest(raAdmin, 0, 365);
        request.remove("type");
        request.remove("dn");
        request.put("id", raId);
        request.put("certDn", raAdmin.dn);
        request.put("certType", 1);
        cert = json(ok(call(admin, HttpMethod.POST, "/v1/ra/cert/manager", null, request)));
        ok(call(admin, HttpMethod.POST, "/v1/ra/cert/status/ack", null, map("signSn", cert.get("signSn"), "encCert", encCert((String) cert.get("encSn")))));
        Map<String, Object> list = json(ok(call(admin, HttpMethod.GET, "/v1/ra/cert/list", map("pageNo", 1, "pageSize", 10, "name", "ra1", "status", 1), null)));
        assertEquals(2, ((Number) list.get("recordCount")).intValue(), list.toString());
        ok(call(admin, HttpMethod.DELETE, "/v1/ra/cert/manager", null, map("sn", cert.get("signSn"), "revokeReason", 1)));
        list = json(ok(call(admin, HttpMethod.GET, "/v1/ra/cert/list", map("pageNo", 1, "pageSize", 10, "name", "ra1", "status", 3), null)));
        assertEquals(1, ((Number) list.get("recordCount")).intValue(), list.toString());
    }

    @Test
    @Order(4)
    void cmpIssueConfirmUpdateErrorAndRevokeFromTheRa() throws Exception {
        CmpApi ra = ra(raServer);
        // DNs as the RA writes them from the certificates (X.500 order, C first)
        String caDn = caDn();
        String raDn = "C=CN,O=RA1,CN=ra1.server";
        KeyPair userKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        String publicKey = Base64.toBase64String(userKey.getPublic().getEncoded());
        TempInfo tempInfo = new TempInfo(templateCode);

        SdkResult issued = ra.sendIssuerCertReqMessages(false, 1, "tx-issue", raDn, caDn, 365, tempInfo, publicKey,
                null, "SM3withSM2", "C=CN,O=RA1,CN=user1", null);
        assertTrue(issued.isSuccess(), issued.toString());
        X509Certificate userCert = CertUtil.getCertFromStr(((UserCertInfo) issued.getInfo()).getSignCert());
        assertEquals("CN=user1,O=RA1,C=CN", userCert.getSubjectX500Principal().getName());
        assertTrue(ra.sendCertConfirmContent(1, "tx-issue", raDn, caDn, userCert).isSuccess());
        userSn = userCert.getSerialNumber().toString(16);

        UpdateCertInfo update = new UpdateCertInfo();
        update.setSignPublicKey(Base64.toBase64String(GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPublic().getEncoded()));
        update.setSignAlg("SM3withSM2");
        update.setUpdateKey(true);
        SdkResult updated = ra.sendUpdateCertReqMessages(1, "tx-update", raDn, caDn, 365, tempInfo, update, userSn,
                "C=CN,O=RA1,CN=user1", null);
        assertTrue(updated.isSuccess(), updated.toString());
        X509Certificate newCert = CertUtil.getCertFromStr(((UserCertInfo) updated.getInfo()).getSignCert());
        assertTrue(ra.sendCertConfirmContent(1, "tx-update", raDn, caDn, newCert).isSuccess());
        userSn = newCert.getSerialNumber().toString(16);

        // the RA reports that the certificate of a second issue could not be written: the CA drops it
        SdkResult second = ra.sendIssuerCertReqMessages(false, 1, "tx-error", raDn, caDn, 365, tempInfo, publicKey,
                null, "SM3withSM2", "C=CN,O=RA1,CN=user2", null);
        assertTrue(second.isSuccess(), second.toString());
        assertTrue(ra.sendErrorMsgContent(1, "tx-error", raDn, caDn, 1, "write failed").isSuccess());

        // a request without a validity gets the template maximum (a year; the user CA runs ten); then dropped
        SdkResult noValidity = ra.sendIssuerCertReqMessages(false, 1, "tx-novalidity", raDn, caDn, 0, tempInfo, publicKey,
                null, "SM3withSM2", "C=CN,O=RA1,CN=user4", null);
        assertTrue(noValidity.isSuccess(), noValidity.toString());
        Date notAfter = CertUtil.getCertFromStr(((UserCertInfo) noValidity.getInfo()).getSignCert()).getNotAfter();
        long yearAfter = System.currentTimeMillis() + 365 * 24L * 3600L * 1000L;
        assertTrue(Math.abs(notAfter.getTime() - yearAfter) < 600_000L, notAfter.toString());
        assertTrue(ra.sendErrorMsgContent(1, "tx-novalidity", raDn, caDn, 1, "write failed").isSuccess());

        SdkResult third = ra.sendIssuerCertReqMessages(false, 1, "tx-issue3", raDn, caDn, 365, tempInfo, publicKey,
                null, "SM3withSM2", "C=CN,O=RA1,CN=user3", null);
        X509Certificate thirdCert = CertUtil.getCertFromStr(((UserCertInfo) third.getInfo()).getSignCert());
        assertTrue(ra.sendCertConfirmContent(1, "tx-issue3", raDn, caDn, thirdCert).isSuccess());
        SdkResult revoked = ra.sendRevokeCertReqMessages(1, "tx-revoke", raDn, caDn, thirdCert.getSerialNumber().toString(16),
                null, 1, "key compromise");
        assertTrue(revoked.isSuccess(), revoked.toString());
        revokedSn = thirdCert.getSerialNumber();
    }

    @Test
    @Order(5)
    void raOpenApiAnswersTheSignedRequestsOfTheRa() throws Exception {
        CmpApi ra = ra(raServer);
        SdkResult baseDn = ra.getRaBaseDN();
        assertTrue(baseDn.isSuccess(), baseDn.toString());
        assertTrue(String.valueOf(baseDn.getInfo()).contains("O=RA1"), baseDn.toString());
        SdkResult templates = ra.getCertTemplateList();
        assertTrue(String.valueOf(templates.getInfo()).contains(templateCode), templates.toString());
        SdkResult status = ra.getCertStatus(userSn);
        assertTrue(status.isSuccess(), status.toString());
        SdkResult detail = ra.getCertDetailInfo(userSn);
        assertTrue(String.valueOf(detail.getInfo()).contains("user1"), detail.toString());
    }

    @Test
    @Order(6)
    void consoleDownloadsDetailsFreezesUnfreezesAndRevokesAUserCertificate() throws Exception {
        Admin admin = login(2);
        Map<String, Object> detail = json(ok(call(admin, HttpMethod.GET, "/v1/cert/detail", map("sn", userSn, "type", 3, "keyAlg", 2), null)));
        assertTrue(detail.toString().contains("user1"), detail.toString());
        MockHttpServletResponse download = ok(call(admin, HttpMethod.GET, "/v1/cert/download", map("sn", userSn, "type", 3, "keyAlg", 2), null));
        assertTrue(download.getContentAsByteArray().length > 0);

        ok(call(admin, HttpMethod.DELETE, "/v1/cert/freeze", null, map("sn", userSn, "type", 4, "freezeNote", "lost")));
        assertEquals(2, userCertStatus(admin, 2));
        ok(call(admin, HttpMethod.DELETE, "/v1/cert/unfreeze", null, map("sn", userSn, "type", 4, "freezeNote", "found")));
        assertEquals(1, userCertStatus(admin, 1));
        ok(call(admin, HttpMethod.DELETE, "/v1/cert/revoke", null, map("sn", userSn, "alg", 2, "revokeReason", 1, "revokeNote", "key compromise", "type", 4)));
        assertEquals(3, userCertStatus(admin, 3));
    }

    /** The status of user1's certificate in the user certificate list filtered by that status (0 when absent). */
    private int userCertStatus(Admin admin, int status) throws Exception {
        Map<String, Object> page = json(ok(call(admin, HttpMethod.GET, "/v1/userCert/list", map("pageNo", 1, "pageSize", 10,
                "sn", userSn, "status", status), null)));
        List<?> datas = (List<?>) page.get("datas");
        return datas.isEmpty() ? 0 : ((Number) ((Map<?, ?>) datas.get(0)).get("status")).intValue();
    }

    @Test
    @Order(7)
    void expiredCertificatesAreArchivedAndListed() throws Exception {
        Admin admin = login(2);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        ok(call(admin, HttpMethod.POST, "/v1/user/cert/archive", map("archiveTime", now), null));
        Map<String, Object> archived = json(ok(call(admin, HttpMethod.POST, "/v1/user/cert/archive/list", map("pageNo", 1, "pageSize", 10), null)));
        assertTrue(archived.toString().contains("datas"), archived.toString());
    }

    @Test
    @Order(8)
    void statisticsCountTheIssuedCertificatesAndExportThem() throws Exception {
        Admin admin = login(2);
        String counts = ok(call(admin, HttpMethod.GET, "/v1/statistics/cert", null, null)).getContentAsString();
        assertTrue(counts.contains("user-sm2"), counts);
        byte[] excel = ok(call(admin, HttpMethod.GET, "/v1/statistics/cert/export", null, null)).getContentAsByteArray();
        // an OLE2 (.xls) workbook
        assertEquals((byte) 0xD0, excel[0]);
        assertEquals((byte) 0xCF, excel[1]);
    }

    @Test
    @Order(9)
    void subCaCrossAndSubsystemCertificates() throws Exception {
        Admin admin = login(2);
        // a subordinate CA under the user CA
        Map<String, Object> subTemplate = template(admin, map("name", "sub-ca", "caId", userCaId, "maxValidity", 1825, "type", 2,
                "extensions", Arrays.asList(map("extnId", "2.5.29.19", "isCritical", 1, "value", "1#0"),
                        map("extnId", "2.5.29.15", "isCritical", 1, "value", "5,6#5,6"))));
        ok(call(admin, HttpMethod.POST, "/v1/subCa/info", null, map("name", "sub1", "orgName", "Sub Org", "contacts", "Li",
                "mobile", "13800000000", "email", "sub1@example.com")));
        Map<String, Object> subCas = json(ok(call(admin, HttpMethod.GET, "/v1/subCa/list", map("pageNo", 1, "pageSize", 10), null)));
        Object subCaId = ((Map<?, ?>) ((List<?>) subCas.get("datas")).get(0)).get("id");
        Admin subCa = new Admin("CN=Sub CA 1," + BASE_DN);
        ok(call(admin, HttpMethod.POST, "/v1/subCa/cert", null, map("id", subCaId, "certDn", subCa.dn, "validity", 365,
                "p10", certRequest(subCa, 0, 365, false).get("p10"), "tempCode", subTemplate.get("code"))));
        String subCaCerts = ok(call(admin, HttpMethod.GET, "/v1/subCaCert/list", map("pageNo", 1, "pageSize", 10, "status", 1), null)).getContentAsString();
        assertTrue(subCaCerts.contains("Sub CA 1"), subCaCerts);

        // a cross certificate for another CA's key
        Map<String, Object> crossTemplate = template(admin, map("name", "cross", "caId", userCaId, "maxValidity", 1825, "type", 3,
                "extensions", Arrays.asList(map("extnId", "2.5.29.15", "isCritical", 1, "value", "5,6#5,6"))));
        Admin otherCa = new Admin("CN=Other CA," + BASE_DN);
        ok(call(admin, HttpMethod.POST, "/v1/crossCA/cert", null, map("certDn", otherCa.dn, "validity", 365,
                "p10", certRequest(otherCa, 0, 365, false).get("p10"), "tempCode", crossTemplate.get("code"))));
        String crossCerts = ok(call(admin, HttpMethod.GET, "/v1/crossCA/list", map("pageNo", 1, "pageSize", 10, "status", 1), null)).getContentAsString();
        assertTrue(crossCerts.contains("Other CA"), crossCerts);

        // an LDAP server certificate of the CA's subsystem
        Admin ldap = new Admin("CN=ldap.server," + BASE_DN);
        Map<String, Object> request = certRequest(ldap, 0, 365, true);
        ok(call(admin, HttpMethod.POST, "/v1/ca/subSystem/cert", null, map("dn", ldap.dn, "p10", request.get("p10"),
                "subjectPublicKeyInfo", request.get("subjectPublicKeyInfo"), "maxValidity", 365, "deviceType", 1,
                "subjectAlternativeName", map("attrType", "2", "attrValue", "localhost"))));
        String subsystems = ok(call(admin, HttpMethod.GET, "/v1/subSystem/cert/list", map("pageNo", 1, "pageSize", 10, "status", 1), null)).getContentAsString();
        assertTrue(subsystems.contains("ldap.server"), subsystems);
    }

    @Test
    @Order(20)
    void publishingCronAndCrlOfTheTemplate() throws Exception {
        // the publishing cron (every two seconds here) writes the issued user certificates into the HTTP directory
        String published = "_" + revokedSn.toString(16) + ".cer";
        long deadline = System.currentTimeMillis() + 90000;
        File[] files = {};
        while (System.currentTimeMillis() < deadline && files.length == 0) {
            Thread.sleep(2000);
            files = new File(SystemAdminTest.HTTP_DIR).listFiles((dir, name) -> name.endsWith(published));
        }
        assertEquals(1, files.length, "no " + published + " in " + SystemAdminTest.HTTP_DIR);

        // the CRL published over the HTTP directory after the revocation (the period is one minute)
        File crl = new File(SystemAdminTest.HTTP_DIR, crlTemplateId + "crl0.crl");
        X509CRL x509Crl = null;
        while (System.currentTimeMillis() < deadline && (null == x509Crl || null == x509Crl.getRevokedCertificate(revokedSn))) {
            Thread.sleep(2000);
            if (crl.exists()) {
                try (PEMParser parser = new PEMParser(new FileReader(crl))) {
                    x509Crl = new JcaX509CRLConverter().setProvider("BC").getCRL((X509CRLHolder) parser.readObject());
                }
            }
        }
        assertNotNull(x509Crl, "no CRL in " + crl);
        assertNotNull(x509Crl.getRevokedCertificate(revokedSn), x509Crl.toString());
    }
}
