/*
 * Tests the administrator login of LoginService against an SM2 CA (key algorithm 2) set up by the
 * shared base class. One test signs the issued challenge, then checks that the Shiro subject is
 * authenticated and what user info is returned. The other test signs different text and expects
 * INVALID_CHALLENGE. Each login binds a subject to the test thread, and the after-each hook
 * removes it.
 */
package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.security.util.OperatorUtil;
import com.ralvalor.pki.ca.securitymanager.service.login.LoginService;

import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 管理员证书登录：挑战值的签名经管理员证书验证后建立Shiro会话
 */
class AdminLoginTest extends CaServicesTestBase {

    @Autowired
    LoginService loginService;
    @Autowired
    SecurityManager securityManager;

    @AfterEach
    void unbind() {
        // Keeps the subject that login bound from carrying over to the next test run on the same
        // thread.
        ThreadContext.unbindSubject();
    }

    @Test
    void logsInWithSignedChallenge() throws Exception {
        // Reuses the SM2 CA when an earlier test has already initialised one.
        initCa(2, false);

        Result result = ok(login(loginService, securityManager));

        assertTrue(SecurityUtils.getSubject().isAuthenticated());
        Map<String, Object> userInfo = (Map<String, Object>) ((Map<String, Object>) result.getInfo()).get("userInfo");
        // initCa issues the admin certificate with type 1, and the returned role is expected to
        // match it.
        assertEquals(1, userInfo.get("role"));
        assertEquals(adminSn, userInfo.get("sn"));
        // The expected substring comes from the admin DN CN=T013 Super Admin that initCa uses.
        assertTrue(OperatorUtil.getOperator().getUsername().contains("Super Admin"));
    }

    @Test
    void refusesSignatureOverOtherContent() throws Exception {
        initCa(2, false);
        // After a normal login, a new challenge is requested, so the server holds a pending
        // challenge that the signature below does not cover.
        login(loginService, securityManager);
        loginService.getChallenge();
        String sign = adminSign("not the challenge", adminCert());

        Result result = loginService.login(sign, auditSignBean(sign));

        assertFalse(result.isSuccess());
        assertEquals(ErrorEnum.INVALID_CHALLENGE, result.getError());
    }
}
