package com.ralvalor.pki.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvalor.pki.security.bean.AuthenticationInfo;
import com.ralvalor.pki.security.bean.Menu;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.service.SecurityService;
import com.ralvalor.pki.security.util.OperatorUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * ShiroConfig装配的过滤器链：未登录401、无权限403、同一操作员再次登录后旧会话被踢出
 */
@SpringJUnitConfig(ShiroConfigTest.TestConfig.class)
class ShiroConfigTest {

    /**
     * Name of the session cookie read from the login response and sent back on later requests;
     * login throws NullPointerException if the response sets no such cookie.
     */
    private static final String SESSION_COOKIE = "JSESSIONID";

    @Configuration
    @Import(ShiroConfig.class)
    static class TestConfig {
        @Bean
        SecurityService securityService() {
            return new TestSecurityService();
        }
    }

    /** 白名单 /login；/admin/** 需要 admin:op 权限 */
    static class TestSecurityService implements SecurityService {
        @Override
        public AuthenticationInfo doAuthen(AuthenticationToken token) {
            // Returns an empty AuthenticationInfo whatever the token holds.
            return new AuthenticationInfo();
        }

        @Override
        public Collection<Menu> getFunctions() {
            return Collections.singletonList(adminMenu());
        }

        @Override
        public Collection<String> getWhiteLink() {
            return Collections.singletonList("/login");
        }

        @Override
        public String unAuthenticationContent() {
            // The two texts differ so that the tests can tell from the body which denial branch
            // answered.
            return "unauthenticated";
        }

        @Override
        public String unAuthorizationContent() {
            return "unauthorized";
        }

        @Override
        public Object authorizationAdminInfo(String adminName, String adminOu, String adminDesc, int status, int type) {
            return null;
        }
    }

    @Autowired
    private ShiroFilterFactoryBean shiroFilterFactoryBean;

    private Filter shiroFilter;

    @BeforeEach
    void setUp() throws Exception {
        // Every request in the tests passes through this filter, so the whole chain and session
        // handling set up by ShiroConfig applies.
        shiroFilter = (Filter) shiroFilterFactoryBean.getObject();
    }

    @Test
    void unauthenticatedRequestIsRejected() throws Exception {
        // No cookie is sent, so the subject is anonymous, and /cert/list is not whitelisted: the
        // result is 401 with the unauthenticated text.
        MockHttpServletResponse response = request("/cert/list", null);
        assertEquals(401, response.getStatus());
        assertEquals("unauthenticated", response.getContentAsString());
    }

    @Test
    void permissionIsCheckedAgainstOperatorMenus() throws Exception {
        Cookie withoutPermission = login("user", Collections.emptyMap());
        assertEquals(200, request("/cert/list", withoutPermission).getStatus());
        MockHttpServletResponse denied = request("/admin/op", withoutPermission);
        assertEquals(403, denied.getStatus());
        assertEquals("unauthorized", denied.getContentAsString());

        // Passing adminMenu puts admin:op into the Operator's permissions, so the same path now
        // gives 200.
        Cookie withPermission = login("admin", Collections.singletonMap("admin", adminMenu()));
        assertEquals(200, request("/admin/op", withPermission).getStatus());
    }

    @Test
    void secondLoginKicksOutFirstSession() throws Exception {
        Cookie first = login("operator", Collections.emptyMap());
        // This first request registers the first session as the operator's newest one.
        assertEquals(200, request("/cert/list", first).getStatus());

        Cookie second = login("operator", Collections.emptyMap());
        // The second session's first request takes over the map entry and marks the first session
        // as kicked out.
        assertEquals(200, request("/cert/list", second).getStatus());

        // The first session's next request meets the kickout mark, which logs it out and answers
        // 401.
        MockHttpServletResponse kicked = request("/cert/list", first);
        assertEquals(401, kicked.getStatus());
        assertEquals("unauthenticated", kicked.getContentAsString());
        // After that logout the old session stays rejected, while the second session keeps
        // working.
        assertEquals(401, request("/cert/list", first).getStatus());
        assertEquals(200, request("/cert/list", second).getStatus());
    }

    private static Menu adminMenu() {
        Menu menu = new Menu();
        menu.setName("admin");
        menu.setPermissionKey("/admin/**");
        menu.setPermission("admin:op");
        return menu;
    }

    /**
     * 在白名单接口中登录并保存操作员，返回会话cookie
     */
    private Cookie login(String userName, Map<String, Menu> menus) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/login");
        // MockHttpServletRequest leaves the servlet path empty unless it is set, so it is set to
        // the URI as well.
        request.setServletPath("/login");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The chain lambda plays the login endpoint: it runs inside the Shiro filter, so
        // SecurityUtils sees this request's subject and the new session comes back as a cookie.
        shiroFilter.doFilter(request, response, (req, res) -> {
            SecurityUtils.getSubject().login(new UsernamePasswordToken(userName, "111111"));
            // KickoutSessionControlFilter reads this Operator on later requests, and its
            // permissions are built from the menus passed in.
            OperatorUtil.setOperator(new Operator(userName, menus, null));
        });
        // Only the cookie value is copied, which is all a later request needs to name the session.
        return new Cookie(SESSION_COOKIE, response.getCookie(SESSION_COOKIE).getValue());
    }

    private MockHttpServletResponse request(String uri, Cookie session) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        request.setServletPath(uri);
        if (null != session) {
            request.setCookies(session);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        // MockHttpServletResponse keeps status 200 unless a filter changes it, so 200 means the
        // filters let the request through.
        shiroFilter.doFilter(request, response, new MockFilterChain());
        return response;
    }
}
