/*
 * Supplies the security layer with its data through the SecurityService contract: an
 * authentication record built from the login token, the function list read through FunctionDao,
 * the request paths that need no login, and JSON bodies for unauthenticated and unauthorized
 * replies. Each method works on its own, and no state is kept between calls apart from the
 * injected DAO and the logger.
 */
package com.ralvalor.pki.ca.securitymanager.service.login;

import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.util.json.JSONException;
import com.ralvalor.pki.ca.core.util.json.JsonMapper;
import com.ralvalor.pki.ca.security.bean.AuthenticationInfo;
import com.ralvalor.pki.ca.security.bean.Function;
import com.ralvalor.pki.ca.security.service.SecurityService;
import com.ralvalor.pki.ca.securitymanager.dao.FunctionDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import org.apache.shiro.authc.AuthenticationToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SecurityServiceImpl extends LoginBase implements SecurityService {
    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    private FunctionDao functionDao;

    @Override
    public AuthenticationInfo doAuthen(AuthenticationToken authToken) {
        // The cast assumes the caller passes a CustomToken; any other AuthenticationToken makes
        // this line throw ClassCastException.
        CustomToken token = (CustomToken) authToken;
        // The record is built from the token's username alone, with locking always off; nothing is
        // looked up per user here.
        AuthenticationInfo info = new AuthenticationInfo();
        info.setUserName(token.getUsername());
        info.setPassword("111111");
        info.setLocked(false);
        return info;
    }

    @Override
    public Collection<Function> getFunctions() {
        // Every function row from the DAO is handed to the inherited convertFunction, which shapes
        // the returned collection.
        return convertFunction(functionDao.queryAllFunctions());
    }

    @Override
    public Collection<String> getWhiteLink() {
        List<String> whiteLinks = new ArrayList<>();
        whiteLinks.add("/v1/login/challenge");
        whiteLinks.add("/v1/login");
        whiteLinks.add("/v1/ra/cert/status/ack");
        whiteLinks.add("/v1/ra/cert/fail/status/ack");
        whiteLinks.add("/v1/init/cert/status/ack");
        whiteLinks.add("/v1/init/cert/fail/status/ack");
        whiteLinks.add("/v1/cert/update/algInfo/**");
        whiteLinks.add("/v1/cert/download");
        whiteLinks.add("/v1/cert/detail");
        whiteLinks.add("/v1/cert/revoke");
        whiteLinks.add("/v1/cert/p10");
        whiteLinks.add("/v1/cert/pem");
		whiteLinks.add("/v1/cert/issue/algInfo/**");
        whiteLinks.add("/v1/init/rootCa/Cert");
        whiteLinks.add("/v1/init/caserver/cert");
        whiteLinks.add("/v1/init/admin/cert");
        whiteLinks.add("/v1/init/admin/cert/unique/**");
        whiteLinks.add("/v1/init/admin/cert/count");
        whiteLinks.add("/v1/init/baseConfig");
        whiteLinks.add("/v1/init/step/**");
        whiteLinks.add("/v1/init/license/**");
        whiteLinks.add("/v1/init/subCa/p10");
        whiteLinks.add("/v1/cert/p10/download/**");
        whiteLinks.add("/v1/init/subCa/certChain");
        whiteLinks.add("/v1/init/step");
        whiteLinks.add("/v1/init/system/recover");
        whiteLinks.add("/v1/init/server/restart");
        whiteLinks.add("/v1/ra/verifyRaBaseDn");
        whiteLinks.add("/v1/init/config/ldap");
        whiteLinks.add("/v1/init/config/crl");
        whiteLinks.add("/v1/init/config/ocsp");
        whiteLinks.add("/v1/init/encrypt/localkey");
        whiteLinks.add("/v1/init/encrypt/key");
        whiteLinks.add("/v1/init/hsm");
        whiteLinks.add("/v1/init/hsm/status");
        whiteLinks.add("/v1/init/getHsmList");
        whiteLinks.add("/v1/init/p10/download/**");
        whiteLinks.add("/v1/api/**");
        whiteLinks.add("/v1/cmp/**");
		whiteLinks.add("/v1/init/system/recovery");
		whiteLinks.add("/v1/init/system/isRecoveryOver");
        return whiteLinks;
    }

    @Override
    public String unAuthenticationContent() {
        try {
            // Serializes the shared unauthenticated error response with a null payload. If
            // serialization fails, the catch below logs the error and returns a fixed JSON string
            // carrying an error code and message, so the caller always gets a body.
            return JsonMapper.alwaysMapper().toJson(ErrorEnum.UNAUTHENTICATED.resp(null));
        }catch (JSONException e){
            logger.error("自定权限校验时，未登录校验返回结果转换异常",e);
            return "{\"errCode\":10005,\"errMsg\":\"unauthenticated\"}";
        }
    }

    @Override
    public String unAuthorizationContent() {
        try {
            // Mirrors unAuthenticationContent for the unauthorized case, with its own fixed
            // fallback string when serialization fails.
            return JsonMapper.alwaysMapper().toJson(ErrorEnum.UNAUTHORIZED_REQUEST.resp(null));
        }catch (JSONException e){
            logger.error("自定权限校验时，未授权返回结果转换异常",e);
            return "{\"errCode\":10004,\"errMsg\":\"unauthorized_request\"}";
        }
    }
}
