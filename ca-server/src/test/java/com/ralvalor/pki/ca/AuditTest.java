/*
 * Integration tests of the audit console over the shared test CA. Each test logs in admins through
 * CaServerTestSupport's login, which runs the init wizard once and keys admins by role type (5 for
 * the auditor, 4 for the audit admin). The first test audits a log entry, changes archive settings
 * and reads the auditor's own log as the audit admin. The second test swaps the current CA server
 * certificate around a period verification and then checks that the export was recorded. Both
 * tests use the real database and Redis, so state carries over between them.
 */
package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.auditlog.dao.PeriodAuditLogDao;
import com.ralvalor.pki.auditlog.service.PeriodAuditLogService;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CaServerCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaServerCertDo;
import com.ralvalor.pki.dao.DynamicDaoTemplate;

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
        // assertFalse needs at least one audit entry recorded before this call; the signed wizard
        // and login requests run first.
        Map<String, Object> logs = json(ok(call(auditor, HttpMethod.GET, "/v1/auditlog/list", map("pageNo", 1, "pageSize", 10), null)));
        List<?> datas = (List<?>) logs.get("datas");
        assertFalse(datas.isEmpty(), logs.toString());
        Object id = ((Map<?, ?>) datas.get(0)).get("id");
        // Audits the newest entry with note "checked" and isVerify 1, then reads it back to
        // confirm the note was stored.
        ok(call(auditor, HttpMethod.PUT, "/v1/auditlog/audit", null, map("id", id, "auditNote", "checked", "isVerify", 1)));
        Map<String, Object> info = json(ok(call(auditor, HttpMethod.GET, "/v1/auditlog/info", map("id", id), null)));
        assertEquals("checked", info.get("auditNote"), info.toString());

        ok(call(auditor, HttpMethod.GET, "/v1/periodlog/list", map("pageNo", 1, "pageSize", 10), null));
        // Saves the archive settings, then reads them back; maxAuditLogLimit must come back as the
        // number 100000.
        ok(call(auditor, HttpMethod.POST, "/v1/archiveconfig/save", null, map("maxAuditLogLimit", 100000, "auditLogPeriod", 24,
                "autoArchiveFlag", 0)));
        assertEquals(100000, json(ok(call(auditor, HttpMethod.GET, "/v1/archiveconfig", null, null))).get("maxAuditLogLimit"));

        Admin auditAdmin = login(4);
        String auditorLog = ok(call(auditAdmin, HttpMethod.GET, "/v1/auditor/log/list", map("pageNo", 1, "pageSize", 10), null)).getContentAsString();
        // Passes if the auditor log mentions either the note or the word auditor, so it only shows
        // that the auditor's actions were logged.
        assertTrue(auditorLog.contains("checked") || auditorLog.contains("auditor"), auditorLog);
    }

    @Test
    void aPeriodVerifiesAfterTheServerCertificateIsRenewedAndTheAuditorLogExportIsRecorded() throws Exception {
        Admin auditor = login(5);
        // Creates and signs a period for type 1; the newest period, found by the highest id, is
        // the one verified below.
        context.getBean(PeriodAuditLogService.class).saveAndSignAuditLog(1);
        Long periodId = context.getBean(PeriodAuditLogDao.class).getMaxIdPeriodAuditLog().getId();
        // what a renewal leaves: the server certificate the period recorded is no longer current, another one is
        CaServerCertDao servers = context.getBean(CaServerCertDao.class);
        CaServerCertDo recorded = servers.getCurrentCaServerCert();
        CaServerCertDo renewed = new CaServerCertDo();
        renewed.setManageCertId(context.getBean(ManagerCertDao.class).getManagerCertsBySn(auditor.sn).getId());
        renewed.setIsCurrent(CaServerCertDo.CaServerMasterEnum.YES.value);
        // updateIsCurrent is called with the recorded certificate's manageCertId before a new row
        // marked current is saved. That row points at the auditor's certificate, so the period's
        // certificate is no longer the current one.
        servers.updateIsCurrent(recorded.getManageCertId());
        renewed = servers.save(renewed);
        // The finally block restores the original current server certificate even when the verify
        // call fails, so later tests see it unchanged.
        try {
            ok(call(auditor, HttpMethod.GET, "/v1/periodlog/verify", map("id", periodId), null));
        } finally {
            context.getBean(DynamicDaoTemplate.class).delete(CaServerCertDo.class, renewed.getId());
            recorded.setIsCurrent(CaServerCertDo.CaServerMasterEnum.YES.value);
            servers.update(recorded);
        }
        // the verification above left an auditor record to export
        Admin auditAdmin = login(4);
        ok(call(auditAdmin, HttpMethod.GET, "/v1/auditor/log/export", null, null));
        // The list is filtered by auditType 3, and the JSON must show auditType as the string "3".
        String exports = ok(call(auditAdmin, HttpMethod.GET, "/v1/auditor/log/list", map("auditType", 3), null)).getContentAsString();
        assertTrue(exports.contains("\"auditType\":\"3\""), exports);
    }
}
