/*
 * Contract the Shiro setup relies on for protected API paths, whitelisted paths, the response
 * bodies for failed authentication and authorization, and a user's permission keys.
 */
package com.ralvalor.spas.platform.auth.service;

import com.ralvalor.spas.platform.auth.bean.Function;

import java.util.Collection;
import java.util.List;

public interface IAuthService {

    /**
     * 自定义的需要接口权限校验的列表
     */
    Collection<Function> getFunctions();

    /**
     * 白名单，放行的无需认证和授权验证的路径，使用ant风格，示例：/user/login，或/user/**
     */
    Collection<String> getWhiteLink();

    /**
     * 认证失败后的提示内容
     */
    String unAuthenticationContent();

    /**
     * 授权失败时的提示内容
     */
    String unAuthorizationContent();

    /**
     * AuthServiceImpl returns these keys deduplicated, in first-seen order.
     */
    List<String> getPermissionByUserName(String userName);
}
