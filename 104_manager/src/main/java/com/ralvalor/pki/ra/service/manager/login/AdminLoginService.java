/*
 * Declares admin login operations: issuing a challenge for a signing serial number, logging in
 * with card number, signed data, client address and audit bean, and reporting status as a map.
 */
package com.ralvalor.pki.ra.service.manager.login;

import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;

import java.util.Map;

public interface AdminLoginService {
    /**
     * 1.  verify secret(password)
     * 2.  genereate a session
     *
     * @return
     */
    Result managerLogin(String cardNo, String signSn, String signData, String clientIpAddress, AuditSignBean bean);

    /**
     * 生成登录验证码（信任通道挑战码）
     *
     * @return
     */
    Result generateChallenge(String signSn);

    Map<String, Object> getSoftStatus();
}
