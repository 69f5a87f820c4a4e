/*
 * Wires Apache Shiro into Spring for the admin web app: a realm that delegates login to
 * SecurityService, an in-memory session store with a fixed timeout, a security manager that
 * combines them, and the URL filter chain. The chain is built once at startup from two lists the
 * service supplies: whitelisted links and a tree of menus carrying permissions. Entries go into an
 * insertion-ordered map and end with a catch-all, and Shiro uses the first pattern that matches a
 * request, so the order in which entries are added is the precedence. Within this @Configuration
 * class, Spring proxies the bean methods, so calls such as sessionDAO() or securityManager()
 * return the shared singleton rather than new objects.
 */
package com.ralvalor.pki.ra.security;

import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.security.bean.Menu;
import com.ralvalor.pki.ra.security.filter.CustomAuthorizationFilter;
import com.ralvalor.pki.ra.security.filter.KickoutSessionControlFilter;
import com.ralvalor.pki.ra.security.filter.SessionTimeoutFilter;
import com.ralvalor.pki.ra.security.realm.CustomShiroRealm;
import com.ralvalor.pki.ra.security.service.SecurityService;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.session.mgt.eis.MemorySessionDAO;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ShiroConfig {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    SecurityService securityService;

    @Bean
    public CustomShiroRealm customShiroRealm() {
        return new CustomShiroRealm(securityService);
    }

    @Bean
    public SessionManager sessionManager() {
        DefaultWebSessionManager sessionManager = new DefaultWebSessionManager();
        sessionManager.setSessionDAO(sessionDAO());
        // Timeout is in milliseconds: 1,800,000 ms / 60,000 = 30 minutes of inactivity.
        sessionManager.setGlobalSessionTimeout(1800000);
        return sessionManager;
    }

    @Bean
    public SessionDAO sessionDAO() {
        return new MemorySessionDAO();
    }

    @Bean
    public org.apache.shiro.mgt.SecurityManager securityManager() {
        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager();
        securityManager.setRealm(customShiroRealm());
        securityManager.setSessionManager(sessionManager());
        return securityManager;
    }

    @Bean
    public ShiroFilterFactoryBean shiroFilterFactoryBean() {
        logger.info("Shiro权限加载 ========== 开始");
        ShiroFilterFactoryBean shiroFilterFactoryBean = new ShiroFilterFactoryBean();
        shiroFilterFactoryBean.setSecurityManager(securityManager());

        // The custom filters are registered under the names of Shiro's built-in authc and perms
        // filters, so chain values using those names resolve to these classes; kickout is an extra
        // name used only by the catch-all rule.
        Map<String, Filter> filters = new LinkedHashMap<String, Filter>();
        filters.put("authc", new SessionTimeoutFilter(securityService));
        filters.put("kickout", new KickoutSessionControlFilter(securityService));
        filters.put("perms", new CustomAuthorizationFilter(securityService));
        shiroFilterFactoryBean.setFilters(filters);

        // LinkedHashMap keeps insertion order, and that order decides which pattern wins:
        // whitelist first, then menu permissions, then the catch-all.
        Map<String, String> filterChainDefinitions = new LinkedHashMap<String, String>();
        Collection<String> whiteLinks = securityService.getWhiteLink();
        // A null or empty whitelist adds nothing, and every path then falls through to the
        // permission and catch-all rules.
        if (null != whiteLinks && !whiteLinks.isEmpty()) {
            for (String link : whiteLinks) {
                filterChainDefinitions.put(link, "anon");
            }
        }
        processPermission(filterChainDefinitions, securityService.getFunctions());
        // Added last so every earlier, more specific entry takes precedence; on paths that match
        // only this rule, the filters run in the listed order: kickout, then authc, then perms.
        filterChainDefinitions.put("/**", "kickout, authc, perms");
        logger.info("过滤器拦截定义集合 ========== " + JsonUtils.object2Json(filterChainDefinitions));
        shiroFilterFactoryBean.setFilterChainDefinitionMap(filterChainDefinitions);
        logger.info("Shiro权限加载 ========== 完成");
        return shiroFilterFactoryBean;
    }

    @Bean
    public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor() {
        AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor = new AuthorizationAttributeSourceAdvisor();
        authorizationAttributeSourceAdvisor.setSecurityManager(securityManager());
        return authorizationAttributeSourceAdvisor;
    }

    /**
     * Depth-first walk of the menu tree that adds one rule per menu having both a name and a
     * permission, for example permission a:b becomes the value perms[a:b] under that menu's
     * permission key. A menu failing the check adds no rule, but its children are still visited. A
     * repeated key overwrites the earlier value but keeps its first position in the map.
     */
    private void processPermission(Map<String, String> filterChainDefinitions, Collection<Menu> menus) {
        if (null == menus || menus.isEmpty()) {
            return;
        }
        for (Menu menu : menus) {
            if (StringUtils.isNotBlank(menu.getName()) && StringUtils.isNotBlank(menu.getPermission())) {
                filterChainDefinitions.put(menu.getPermissionKey(), "perms[" + menu.getPermission() + "]");
            }
            // Leaf menus with null or empty children end the recursion through the guard at the
            // top.
            processPermission(filterChainDefinitions, menu.getChildren());
        }
    }
}
