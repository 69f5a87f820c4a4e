/*
 * Guards URLs that need a logged-in subject. Shiro calls isAccessAllowed first and calls
 * onAccessDenied only when it returns false. onAccessDenied writes the rejection and stops the
 * chain.
 */
package com.ralvalor.spas.platform.auth.filter;

import com.ralvalor.spas.platform.auth.service.IAuthService;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;

/**
 * 登录校验：未登录或会话超时的请求返回401及未认证提示
 */
public class SessionTimeoutFilter extends AccessControlFilter {

    private final IAuthService authService;

    public SessionTimeoutFilter(IAuthService authService) {
        this.authService = authService;
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // A remember-me subject is not authenticated either, so it is turned away as well.
        return getSubject(request, response).isAuthenticated();
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
        HttpServletResponse httpResponse = WebUtils.toHttp(response);
        httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        // Set before getWriter so the UTF-8 charset applies to the written body.
        httpResponse.setContentType("application/json;charset=UTF-8");
        httpResponse.getWriter().write(authService.unAuthenticationContent());
        // false ends filter processing, so nothing downstream runs.
        return false;
    }
}
