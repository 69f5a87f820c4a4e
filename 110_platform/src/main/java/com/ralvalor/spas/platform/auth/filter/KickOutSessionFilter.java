/*
 * Enforces the per-user session limit on every request it guards, with all the work done in
 * onAccessDenied. For a logged-in subject it records the current session in the shared cache of
 * session-id queues through SessionUtils, which marks sessions over the limit. A request whose own
 * session already carries that mark is logged out and answered with 401 and the unauthenticated
 * JSON. Anonymous requests pass on untouched to the filters after this one.
 */
package com.ralvalor.spas.platform.auth.filter;

import com.ralvalor.spas.platform.auth.config.SpasShiroConfig;
import com.ralvalor.spas.platform.auth.service.IAuthService;
import com.ralvalor.spas.platform.auth.utils.SessionUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Deque;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.mgt.SessionsSecurityManager;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;

/**
 * 同一用户并发登录控制：已登录用户的会话记入会话队列，被踢出的会话登出并返回401及未认证提示
 */
public class KickOutSessionFilter extends AccessControlFilter {

    private final CacheManager cacheManager;

    private final SecurityManager securityManager;

    private final IAuthService authService;

    public KickOutSessionFilter(CacheManager cacheManager, SecurityManager securityManager, IAuthService authService) {
        this.cacheManager = cacheManager;
        this.securityManager = securityManager;
        this.authService = authService;
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // Returning false sends every request into onAccessDenied, which makes the real decision.
        return false;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
        Subject subject = getSubject(request, response);
        // 未登录的请求交由后续登录校验处理
        if (!subject.isAuthenticated()) {
            return true;
        }
        Session session = subject.getSession();
        // Named cache shared with SessionUtils; it maps each user name to a deque of that user's
        // session ids.
        Cache<String, Deque<Serializable>> cache = cacheManager.getCache(SpasShiroConfig.SHIRO_SESSION_KEY);
        // kickoutAfter false marks the oldest sessions. With a limit of 1, a second login's id is
        // pushed to the front and the first login's id is taken from the back and marked. The cast
        // requires a SessionsSecurityManager, or a ClassCastException follows.
        SessionUtils.saveAndKickoutSession(cache, false,
                ((SessionsSecurityManager) securityManager).getSessionManager(), subject);
        // Only the current session's own mark matters: a session marked during another session's
        // request is rejected here on its next request.
        if (null == session.getAttribute(SessionUtils.KICKOUT)) {
            return true;
        }
        // Logging out ends this subject's login, so the same cookie no longer counts as
        // authenticated afterwards.
        subject.logout();
        HttpServletResponse httpResponse = WebUtils.toHttp(response);
        httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        httpResponse.setContentType("application/json;charset=UTF-8");
        httpResponse.getWriter().write(authService.unAuthenticationContent());
        // false stops the chain once the 401 body has been written.
        return false;
    }
}
