/*
 * Declares challenge-response login: getChallenge returns a map, login takes the signed random
 * value, and logout records audit data.
 */
package com.ralvalor.pki.ca.securitymanager.service.login;

import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.core.common.Result;

import java.util.Map;

public interface LoginService {

    Map<String,Object> getChallenge();

    Result login(String signedRandom, AuditSignBean auditSignBean);

    void logout(AuditSignBean auditSignBean);
}
