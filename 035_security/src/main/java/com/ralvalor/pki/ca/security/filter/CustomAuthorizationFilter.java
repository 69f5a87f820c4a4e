/*
 * Handles a failed perms check by writing a JSON body with a status code instead of using Shiro's
 * default denial handling. It tells apart callers with no principal from logged-in callers who
 * lack the permission, and both JSON texts come from SecurityService.
 */
package com.ralvalor.pki.ca.security.filter;

import com.ralvalor.pki.ca.security.service.SecurityService;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.authz.PermissionsAuthorizationFilter;

/**
 * 权限校验（perms）：未登录返回401及未认证提示，无权限返回403及未授权提示
 */
public class CustomAuthorizationFilter extends PermissionsAuthorizationFilter {

    private final SecurityService securityService;

    public CustomAuthorizationFilter(SecurityService securityService) {
        this.securityService = securityService;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
        // No principal means the caller is not logged in, so the answer is 401; a known caller
        // without the permission gets 403.
        if (null == getSubject(request, response).getPrincipal()) {
            FilterResponses.write(response, HttpServletResponse.SC_UNAUTHORIZED, securityService.unAuthenticationContent());
        } else {
            FilterResponses.write(response, HttpServletResponse.SC_FORBIDDEN, securityService.unAuthorizationContent());
        }
        // Returning false stops Shiro's filter chain, so the request never goes further once the
        // body is written.
        return false;
    }
}
