package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The init wizard behind the licence check, certificate login, the licence refused.
 */
@Order(1)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InitWizardTest extends CaServerTestSupport {

    @Test
    @Order(1)
    void initWizardRefusesTheLicenceThenInitialisesTheCa() throws Exception {
        MockHttpServletResponse refused = upload(null, "/v1/init/license/upload", "licenseFile", "ca.lic", "licence".getBytes());
        assertEquals(400, refused.getStatus());
        assertEquals("license_analysis_error", json(refused).get("errMsg"));
        assertEquals(0, json(ok(call(null, HttpMethod.GET, "/v1/init/step", null, null))).get("step"));

        initialised();

        Map<String, Object> step = json(ok(call(null, HttpMethod.GET, "/v1/init/step", null, null)));
        assertEquals(9, step.get("step"));
        assertEquals(1, step.get("status"));
        Map<String, Object> counts = json(ok(call(null, HttpMethod.GET, "/v1/init/admin/cert/count", null, null)));
        assertEquals(1, counts.get("superAdminCounts"));
        assertEquals(1, counts.get("auditOperateCounts"));
    }

    @Test
    @Order(2)
    void adminLogsInByCertificateAndOtherRoutesNeedLogin() throws Exception {
        initialised();
        assertEquals(401, call(null, HttpMethod.GET, "/v1/cert/rootca", null, null).getStatus());

        Admin superAdmin = login(1);
        ok(call(superAdmin, HttpMethod.GET, "/v1/cert/rootca", null, null));
        // a business route is not among the super admin's functions
        assertEquals(403, call(superAdmin, HttpMethod.GET, "/v1/ra/list", map("pageNo", 1, "pageSize", 10), null).getStatus());

        ok(call(superAdmin, HttpMethod.DELETE, "/v1/logout", null, null));
        assertEquals(401, call(superAdmin, HttpMethod.GET, "/v1/cert/rootca", null, null).getStatus());
        superAdmin.sessionId = null;
    }

    @Test
    @Order(3)
    void signedRequestWithAWrongSignatureIsRefused() throws Exception {
        Admin superAdmin = login(1);
        MockHttpServletResponse response = mvc.perform(delete("/v1/logout").cookie(new Cookie("JSESSIONID", superAdmin.sessionId))
                .header("sn", superAdmin.sn).header("timestamp", String.valueOf(System.currentTimeMillis()))
                .header("sign", pkcs7(superAdmin, "/v1/logout0".getBytes(StandardCharsets.UTF_8))))
                .andReturn().getResponse();
        assertEquals(400, response.getStatus(), response.getContentAsString());
        // the logout did not happen
        ok(call(superAdmin, HttpMethod.GET, "/v1/cert/rootca", null, null));
    }

    @Test
    @Order(4)
    void licenceInfoAndUpdateAreRefusedByTheReader() throws Exception {
        Admin superAdmin = login(1);
        MockHttpServletResponse info = call(superAdmin, HttpMethod.GET, "/v1/license/info", null, null);
        assertEquals("license_analysis_error", json(info).get("errMsg"));
        MockHttpServletResponse update = upload(superAdmin, "/v1/config/license/upload", "licenseFile", "new.lic", "licence".getBytes());
        assertEquals(400, update.getStatus(), update.getContentAsString());
    }
}
