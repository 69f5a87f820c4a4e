/*
 * Declares the login contract: issuing a challenge as a key-value map, logging in with a
 * certificate ID plus an AuditSignBean signature, and logging out.
 */
package com.ralvalor.pki.ca.securitymanager.service.login;

import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.core.common.Result;

import java.util.Map;

/**
 * Login reports its outcome as a Result, while logout returns nothing.
 */
public interface LoginService {

    /**
     * 登录challenge生成
     * @return
     */
    public Map<String,Object> getChallenge();

    /**
     * 用户登录
     * @param certId
     * @param sign
     * @return
     */
    Result login(String certId, AuditSignBean sign);

    /**
     * 用户退出
     */
    void logout();
}
