/*
 * Drives the CA server's system-administration endpoints through logged-in admin sessions and
 * checks each change by reading it back. Test methods run in their declared order, and the class
 * itself is ordered 2, so saved configuration and issued or revoked operator certificates stay
 * visible to later steps. The final audit-log lookup depends on the revocation made just before
 * it. Each administrator certificate takes the same path: build a request with adminCertRequest,
 * set certDn, post it, acknowledge the returned signing serial together with the encryption
 * certificate, then list or revoke it.
 */
package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * System configuration, the local CA, the CA's own administrator and server certificates.
 */
@Order(2)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SystemAdminTest extends CaServerTestSupport {

    /**
     * The path keeps its trailing slash because the dirserver read-back must return exactly this
     * string as localURL; without the slash the equality check fails.
     */
    static final String HTTP_DIR = new File("target/ca-test/http").getAbsolutePath() + "/";

    @Test
    @Order(1)
    void systemConfigurationIsSavedAndReadBack() throws Exception {
        Admin superAdmin = login(1);
        // BASE_DN must already be in the base configuration, which the shared support sets up
        // before this class runs.
        Map<String, Object> base = json(ok(call(superAdmin, HttpMethod.GET, "/v1/config/base", null, null)));
        assertTrue(base.toString().contains(BASE_DN), base.toString());

        // HTTP settings are written through /v1/config/http but read back from
        // /v1/config/dirserver, so the test also asserts that both endpoints share the localURL
        // value.
        ok(call(superAdmin, HttpMethod.POST, "/v1/config/http", null, map("localURL", HTTP_DIR, "extranetHttpURL", "http://localhost:8087/http")));
        Map<String, Object> dir = json(ok(call(superAdmin, HttpMethod.GET, "/v1/config/dirserver", null, null)));
        assertEquals(HTTP_DIR, dir.get("localURL"), dir.toString());

        // software crypto: no HSM configured
        assertEquals(200, call(superAdmin, HttpMethod.GET, "/v1/config/hsm", null, null).getStatus());

        // The key-management value goes in as a path segment and comes back as the raw body "2",
        // not as JSON.
        ok(call(superAdmin, HttpMethod.POST, "/v1/system/ca/config/km/2", null, null));
        assertEquals("2", ok(call(superAdmin, HttpMethod.GET, "/v1/system/ca/config/km", null, null)).getContentAsString());
    }

    @Test
    @Order(2)
    void localCaCertificateAndHistory() throws Exception {
        Admin superAdmin = login(1);
        Map<String, Object> root = json(ok(call(superAdmin, HttpMethod.GET, "/v1/cert/rootca", null, null)));
        assertTrue(root.toString().contains("Test Root CA"), root.toString());
        // the root has not been renewed: no older CA certificates
        Map<String, Object> history = json(ok(call(superAdmin, HttpMethod.GET, "/v1/cert/ca/history", map("pageNo", 1, "pageSize", 10), null)));
        assertEquals(0, ((List<?>) history.get("datas")).size(), history.toString());
        // Unlike rootca, the current CA certificate is read as plain content, so only a substring
        // is checked.
        String current = ok(call(superAdmin, HttpMethod.GET, "/v1/cert/ca", null, null)).getContentAsString();
        assertTrue(current.contains("Test Root CA"), current);
    }

    @Test
    @Order(3)
    void caAdministratorAuditorAndServerCertificates() throws Exception {
        Admin superAdmin = login(1);
        Admin operator = new Admin("CN=bizop," + BASE_DN);
        Map<String, Object> request = adminCertRequest(operator, 3, 365);
        // certDn is set after adminCertRequest builds the map, so the issued subject is exactly
        // operator.dn.
        request.put("certDn", operator.dn);
        Map<String, Object> issued = json(ok(call(superAdmin, HttpMethod.POST, "/v1/operaterManager", null, request)));
        // Issuance completes only after this acknowledgement carries signSn and an encryption
        // certificate built from encSn. The status-1 listing that follows expects exactly one
        // entry.
        ok(call(superAdmin, HttpMethod.POST, "/v1/ra/cert/status/ack", null, map("signSn", issued.get("signSn"),
                "encCert", encCert((String) issued.get("encSn")))));
        Map<String, Object> operators = json(ok(call(superAdmin, HttpMethod.GET, "/v1/operaterManager/list", map("pageNo", 1, "pageSize", 10, "status", 1), null)));
        assertEquals(1, ((List<?>) operators.get("datas")).size(), operators.toString());
        // A separate login, login(2), revokes the certificate rather than the admin who issued it.
        // Afterwards the same single operator is expected in the status-3 listing.
        ok(call(login(2), HttpMethod.DELETE, "/v1/ra/cert/manager", null, map("sn", issued.get("signSn"), "revokeReason", 1)));
        operators = json(ok(call(superAdmin, HttpMethod.GET, "/v1/operaterManager/list", map("pageNo", 1, "pageSize", 10, "status", 3), null)));
        assertEquals(1, ((List<?>) operators.get("datas")).size(), operators.toString());
        // The server certificate detail is read as text and must contain ca.server.
        String server = ok(call(superAdmin, HttpMethod.GET, "/v1/ca/currentServer/cert/detail", null, null)).getContentAsString();
        assertTrue(server.contains("ca.server"), server);

        Admin auditAdmin = login(4);
        Admin auditor = new Admin("CN=auditor2," + BASE_DN);
        request = adminCertRequest(auditor, 5, 365);
        request.put("certDn", auditor.dn);
        ok(call(auditAdmin, HttpMethod.POST, "/v1/auditor", null, request));
        Map<String, Object> auditors = json(ok(call(auditAdmin, HttpMethod.GET, "/v1/auditor/list", map("pageNo", 1, "pageSize", 10, "status", 1), null)));
        // The check accepts one or more entries, so other valid auditors in the list do not fail
        // it.
        assertTrue(((List<?>) auditors.get("datas")).size() >= 1, auditors.toString());
    }

    @Test
    @Order(4)
    void testRevokeRouteOfAManagerCertificateIsSignedAndAudited() throws Exception {
        Admin superAdmin = login(1);
        Admin operator = new Admin("CN=bizop2," + BASE_DN);
        Map<String, Object> request = adminCertRequest(operator, 3, 365);
        request.put("certDn", operator.dn);
        // A distinct CN, bizop2, lets the later list checks find this operator by name in the
        // response text.
        Map<String, Object> issued = json(ok(call(superAdmin, HttpMethod.POST, "/v1/operaterManager", null, request)));
        String signSn = (String) issued.get("signSn");
        ok(call(superAdmin, HttpMethod.POST, "/v1/ra/cert/status/ack", null, map("signSn", signSn, "encCert", encCert((String) issued.get("encSn")))));

        // a logged-in admin without the sn, timestamp and sign headers: refused, the certificate stays valid
        Cookie session = new Cookie("JSESSIONID", login(2).sessionId);
        // Built directly on mvc with only the session cookie instead of going through call. Both
        // the revoke route and the publish route must answer 400.
        MockHttpServletResponse unsigned = mvc.perform(post("/v1/ra/cert/manager/cmp/test/revoke").param("signSn", signSn)
                .cookie(session)).andReturn().getResponse();
        assertEquals(400, unsigned.getStatus(), unsigned.getContentAsString());
        unsigned = mvc.perform(post("/v1/ra/cert/publish").param("signId", "1").param("encId", "2").param("type", "2")
                .cookie(session)).andReturn().getResponse();
        assertEquals(400, unsigned.getStatus(), unsigned.getContentAsString());
        // After the refused calls, bizop2 must still appear in the status-1 listing.
        String valid = ok(call(superAdmin, HttpMethod.GET, "/v1/operaterManager/list", map("pageNo", 1, "pageSize", 10, "status", 1), null)).getContentAsString();
        assertTrue(valid.contains("bizop2"), valid);

        // signed: revoked, and the audit log holds it
        ok(call(login(2), HttpMethod.POST, "/v1/ra/cert/manager/cmp/test/revoke", map("signSn", signSn), null));
        // After the call made through call, the same operator must have moved to the status-3
        // listing.
        String revoked = ok(call(superAdmin, HttpMethod.GET, "/v1/operaterManager/list", map("pageNo", 1, "pageSize", 10, "status", 3), null)).getContentAsString();
        assertTrue(revoked.contains("bizop2"), revoked);
        // This reads a one-row page filtered by operatorType 6 and expects that row's detail to
        // contain the revoked serial. It therefore relies on the list putting this revocation
        // first.
        Map<String, Object> logs = json(ok(call(login(5), HttpMethod.GET, "/v1/auditlog/list", map("pageNo", 1, "pageSize", 1, "operatorType", 6), null)));
        Object id = ((Map<?, ?>) ((List<?>) logs.get("datas")).get(0)).get("id");
        String log = ok(call(login(5), HttpMethod.GET, "/v1/auditlog/info", map("id", id), null)).getContentAsString();
        assertTrue(log.contains(signSn), log);
    }
}
