/*
 * Checks that the super administrator's login leaves an audit_log row whose signatures verify.
 * AuditLogService.get reports isVerify 2 for the untouched row and 1 once operate_content has been
 * changed directly in the database.
 */
package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvalor.pki.auditlog.service.bean.AuditLogVO;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.ca.securitymanager.service.login.LoginService;

import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 审计日志：管理员操作（登录）写入的日志带管理员签名和CA服务器签名，验证通过；内容被改后验证不通过
 */
class AuditLogTest extends CaServicesTestBase {

    @Autowired
    LoginService loginService;
    @Autowired
    SecurityManager securityManager;
    @Autowired
    AuditLogService auditLogService;

    @AfterEach
    void unbind() {
        ThreadContext.unbindSubject();
    }

    @Test
    void writesAndVerifiesAuditLog() throws Exception {
        initCa(2, false);
        ok(login(loginService, securityManager));
        // initCa keeps older rows when the algorithm is unchanged, so the highest id for the admin
        // serial is the row this login wrote.
        Integer id = jdbc().queryForObject("SELECT MAX(id) FROM audit_log WHERE operator_sn = ?", Integer.class, adminSn);

        assertEquals(2, verified(id));
        // Appending one character changes the signed content but leaves the stored signatures as
        // they were.
        jdbc().update("UPDATE audit_log SET operate_content = CONCAT(operate_content, '!') WHERE id = ?", id);
        assertEquals(1, verified(id));
    }

    private int verified(int id) {
        return ((AuditLogVO) auditLogService.get(id, 1).getInfo()).getIsVerify();
    }
}
