package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * The audit log the signed admin requests left, audited by the auditor; period audit, archive settings,
 * and the auditor's own operation log read by the audit admin.
 */
@Order(4)
class AuditTest extends CaServerTestSupport {

    @Test
    void auditorAuditsTheLogAndTheAuditAdminSeesItInTheAuditorLog() throws Exception {
        Admin auditor = login(5);
        Map<String, Object> logs = json(ok(call(auditor, HttpMethod.GET, "/v1/auditlog/list", map("pageNo", 1, "pageSize", 10), null)));
        List<?> datas = (List<?>) logs.get("datas");
        assertFalse(datas.isEmpty(), logs.toString());
        Object id = ((Map<?, ?>) datas.get(0)).get("id");
        ok(call(auditor, HttpMethod.PUT, "/v1/auditlog/audit", null, map("id", id, "auditNote", "checked", "isVerify", 1)));
        Map<String, Object> info = json(ok(call(auditor, HttpMethod.GET, "/v1/auditlog/info", map("id", id), null)));
        assertEquals("checked", info.get("auditNote"), info.toString());

        ok(call(auditor, HttpMethod.GET, "/v1/periodlog/list", map("pageNo", 1, "pageSize", 10), null));
        ok(call(auditor, HttpMethod.POST, "/v1/archiveconfig/save", null, map("maxAuditLogLimit", 100000, "auditLogPeriod", 24,
                "autoArchiveFlag", 0)));
        assertEquals(100000, json(ok(call(auditor, HttpMethod.GET, "/v1/archiveconfig", null, null))).get("maxAuditLogLimit"));

        Admin auditAdmin = login(4);
        String auditorLog = ok(call(auditAdmin, HttpMethod.GET, "/v1/auditor/log/list", map("pageNo", 1, "pageSize", 10), null)).getContentAsString();
        assertTrue(auditorLog.contains("checked") || auditorLog.contains("auditor"), auditorLog);
    }
}
