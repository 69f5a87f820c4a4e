/*
 * Login gate: only subjects that Shiro reports as authenticated pass. Every other request gets 401
 * with the unauthenticated JSON body.
 */
package com.ralvalor.pki.ca.security.filter;

import com.ralvalor.pki.ca.security.service.SecurityService;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.AccessControlFilter;

/**
 * 登录校验（authc）：未登录或会话超时的请求返回401及未认证提示
 */
public class SessionTimeoutFilter extends AccessControlFilter {

    private final SecurityService securityService;

    public SessionTimeoutFilter(SecurityService securityService) {
        this.securityService = securityService;
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // isAuthenticated is false for a remembered-only identity, so such callers are refused
        // here as well.
        return getSubject(request, response).isAuthenticated();
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
        FilterResponses.write(response, HttpServletResponse.SC_UNAUTHORIZED, securityService.unAuthenticationContent());
        // Returning false ends the chain after the body is written.
        return false;
    }
}
