/*
 * Keeps one live session per administrator. The first authenticated request on a session records
 * it in operatorSessions as the latest session for that username and marks the previous session
 * through OperatorUtil.kickout. Later requests on a marked session are refused, logged out and
 * answered with 401. The map lives only in this filter instance's memory.
 */
package com.ralvalor.pki.ca.security.filter;

import com.ralvalor.pki.ca.security.bean.Operator;
import com.ralvalor.pki.ca.security.service.SecurityService;
import com.ralvalor.pki.ca.security.util.OperatorUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.AccessControlFilter;

/**
 * 同一管理员只保留最新登录的会话（kickout）：新会话的首个请求将该管理员之前的会话标记为踢出
 * （OperatorUtil.kickout），被踢出会话的请求登出并返回401及未认证提示；未登录的请求交由后续登录校验处理
 */
public class KickoutSessionControlFilter extends AccessControlFilter {

    /** 会话已登记为管理员最新会话的标志 */
    private static final String SESSION_REGISTERED = "kickoutControlRegistered";

    private final SecurityService securityService;

    /** 管理员 -> 最新登录的会话ID */
    private final Map<String, Serializable> operatorSessions = new ConcurrentHashMap<>();

    public KickoutSessionControlFilter(SecurityService securityService) {
        this.securityService = securityService;
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        Subject subject = getSubject(request, response);
        // Unauthenticated requests pass untouched and are left to the login check.
        if (!subject.isAuthenticated()) {
            return true;
        }
        Session session = subject.getSession();
        // A session that carries the kickout attribute is refused before any registration is
        // attempted.
        if (null != session.getAttribute("kickout")) {
            return false;
        }
        Operator operator = OperatorUtil.getOperator();
        // The flag limits registration to once per session, so the map is not rewritten on every
        // request. A session without an operator or username is never registered.
        if (null != operator && null != operator.getUsername() && null == session.getAttribute(SESSION_REGISTERED)) {
            session.setAttribute(SESSION_REGISTERED, true);
            // put returns the ID that was latest for this username. For example, admin logs in on
            // session A and then on B: the first request on B stores B, gets A back, and A is
            // kicked out.
            Serializable previous = operatorSessions.put(operator.getUsername(), session.getId());
            // Equal IDs are skipped, so a session never kicks itself out.
            if (null != previous && !previous.equals(session.getId())) {
                // A Subject is built for the older session ID, so that session can be marked
                // without it making a request.
                OperatorUtil.kickout(new Subject.Builder().sessionId(previous).buildSubject());
            }
        }
        return true;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
        // Logs out first, so the displaced session ends before the 401 body is written.
        getSubject(request, response).logout();
        FilterResponses.write(response, HttpServletResponse.SC_UNAUTHORIZED, securityService.unAuthenticationContent());
        return false;
    }
}
