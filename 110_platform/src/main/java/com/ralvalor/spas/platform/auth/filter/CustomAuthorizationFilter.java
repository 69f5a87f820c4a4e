/*
 * Replaces the parent permission filter's denial handling with a JSON reply whose body text comes
 * from IAuthService. The subject's principal decides between the unauthenticated and the
 * unauthorized case.
 */
package com.ralvalor.spas.platform.auth.filter;

import com.ralvalor.spas.platform.auth.service.IAuthService;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.authz.PermissionsAuthorizationFilter;
import org.apache.shiro.web.util.WebUtils;

/**
 * 权限校验：未登录返回401及未认证提示，无权限返回403及未授权提示
 */
public class CustomAuthorizationFilter extends PermissionsAuthorizationFilter {

    private final IAuthService authService;

    public CustomAuthorizationFilter(IAuthService authService) {
        this.authService = authService;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
        HttpServletResponse httpResponse = WebUtils.toHttp(response);
        // The content type is set before getWriter is called so that the UTF-8 charset applies to
        // the written text.
        httpResponse.setContentType("application/json;charset=UTF-8");
        // A null principal means nobody is logged in. An authenticated subject that lacks the
        // permission falls to the else branch instead.
        if (null == getSubject(request, response).getPrincipal()) {
            httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            httpResponse.getWriter().write(authService.unAuthenticationContent());
        } else {
            httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
            httpResponse.getWriter().write(authService.unAuthorizationContent());
        }
        // Returning false stops the filter chain, so the request never reaches a controller and
        // the body written above is the whole reply.
        return false;
    }
}
