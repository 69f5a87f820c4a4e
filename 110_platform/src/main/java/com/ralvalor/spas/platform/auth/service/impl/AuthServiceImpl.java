/*
 * Backs IAuthService with the function table. Every function row becomes an API-to-permission pair
 * for the filter chain, and a login name's permission keys are read through FunctionMapper and
 * deduplicated. The whitelist is a fixed list in code, and each failure body is a serialized
 * Result with a fixed JSON fallback.
 */
package com.ralvalor.spas.platform.auth.service.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.ralvalor.spas.common.core.bean.Result;
import com.ralvalor.spas.platform.auth.bean.Function;
import com.ralvalor.spas.platform.auth.service.IAuthService;
import com.ralvalor.spas.platform.user.entity.FunctionEntity;
import com.ralvalor.spas.platform.user.mapper.FunctionMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class AuthServiceImpl implements IAuthService {

    private static final Logger log = LoggerFactory.getLogger(AuthServiceImpl.class);

    private final FunctionMapper functionMapper;

    @Override
    public Collection<Function> getFunctions() {
        // A null wrapper makes MyBatis-Plus selectList return every row of the mapped table, with
        // no filtering.
        List<FunctionEntity> functionEntities = functionMapper.selectList(null);
        List<Function> functions = new ArrayList<>();
        for (FunctionEntity functionEntity : functionEntities) {
            Function function = new Function();
            // functionApi becomes the URL pattern and functionKey the permission string placed
            // inside perms[...].
            function.setApi(functionEntity.getFunctionApi());
            function.setPermission(functionEntity.getFunctionKey());
            functions.add(function);
        }
        return functions;
    }

    @Override
    public List<String> getPermissionByUserName(String userName) {
        List<String> functionList = functionMapper.selectFunctionByLoginName(userName);
        List<String> list = new ArrayList<>();
        // Removes duplicates while keeping the first occurrence of each, so [a, b, a] becomes [a,
        // b].
        for (String function : functionList) {
            if (!list.contains(function)) {
                list.add(function);
            }
        }
        return list;
    }

    @Override
    public Collection<String> getWhiteLink() {
        // These paths are registered as anon ahead of the function APIs, so they skip kickout,
        // authc and perms unless a function row uses the exact same path string.
        List<String> whiteLinks = new ArrayList<>();
        whiteLinks.add("/v1/user/login/count");
        whiteLinks.add("/v1/user/verify/code");
        whiteLinks.add("/v1/user/login");
        whiteLinks.add("/v1/user/pwd/modify");
        whiteLinks.add("/v1/user/logout");
        whiteLinks.add("/v1/system/time");
        whiteLinks.add("/demo");
        return whiteLinks;
    }


    @Override
    public String unAuthenticationContent() {

        try {
            // Result.fail wraps the HTTP status and the message. If fastjson2 cannot serialize it,
            // a fixed JSON string is returned instead, so the caller still gets a body.
            return JSON.toJSONString(Result.fail(HttpStatus.UNAUTHORIZED, "身份未认证"));
        } catch (JSONException e) {
            log.error("自定权限校验时，未登录校验返回结果转换异常", e);
            return "{\"errCode\":10005,\"errMsg\":\"unauthenticated\"}";
        }
    }

    @Override
    public String unAuthorizationContent() {
        try {
            // Same pattern as above, with status FORBIDDEN and its own fixed fallback string.
            return JSON.toJSONString( Result.fail(HttpStatus.FORBIDDEN, "未授权的请求"));
        } catch (JSONException e) {
            log.error("自定权限校验时，未授权返回结果转换异常", e);
            return "{\"errCode\":10004,\"errMsg\":\"unauthorized_request\"}";
        }
    }

    public AuthServiceImpl(FunctionMapper functionMapper) {
        this.functionMapper = functionMapper;
    }
}
