/*
 * Wires Shiro into Spring: a realm backed by SecurityService, an in-memory session store with a
 * fixed timeout, a web security manager joining the two, and a filter factory whose URL rules are
 * built from SecurityService data at startup. The rule map is filled in a fixed order (whitelisted
 * links, then per-menu permission rules, then a catch-all), and Shiro tries paths in that order
 * and uses the first match.
 */
package com.ralvalor.pki.security;

import com.ralvalor.pki.security.bean.Menu;
import com.ralvalor.pki.security.filter.CustomAuthorizationFilter;
import com.ralvalor.pki.security.filter.KickoutSessionControlFilter;
import com.ralvalor.pki.security.filter.SessionTimeoutFilter;
import com.ralvalor.pki.security.realm.CustomShiroRealm;
import com.ralvalor.pki.security.service.SecurityService;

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

/**
 * springboot 使用shiro 针对spring-boot-starter的配置方法
 */
@Configuration
public class ShiroConfig {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Every bean here shares this service: the realm, the three custom filters, the whitelist and
     * the menu tree all come from it.
     */
    @Autowired
    protected SecurityService securityService;

    /**
     * shiro realm
     */
    @Bean
    public CustomShiroRealm customShiroRealm() {
        CustomShiroRealm realm = new CustomShiroRealm(securityService);
        return realm;
    }

    @Bean
    public SessionManager sessionManager() {
        DefaultWebSessionManager sessionManager = new DefaultWebSessionManager();

        // Because @Configuration classes are proxied, calling sessionDAO() here returns the
        // container's singleton rather than a second DAO.
        sessionManager.setSessionDAO(sessionDAO());

        //30分钟
        sessionManager.setGlobalSessionTimeout(1800000);
        return sessionManager;
    }

    @Bean
    public SessionDAO sessionDAO() {
        // MemorySessionDAO keeps sessions in the JVM heap, so they are lost on restart and not
        // shared between instances.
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

        // Registering under the names authc and perms replaces Shiro's built-in filters of those
        // names, so every rule below that says authc or perms runs these custom classes instead.
        Map<String, Filter> filters = new LinkedHashMap<>();
        filters.put("authc", new SessionTimeoutFilter(securityService));
        filters.put("kickout", new KickoutSessionControlFilter(securityService));
        filters.put("perms", new CustomAuthorizationFilter(securityService));
        shiroFilterFactoryBean.setFilters(filters);

        /* 支持连接表达式或者通过代码补充 表达式形式：
            anon：匿名用户可访问
            authc：认证用户可访问
            user：使用remeberMe的用户可访问
            perms：对应权限可以访问
            role：对应角色权限可以访问*/
        Map<String, String> filterChainDefinitions = new LinkedHashMap<>();

        // 配置白名单
        Collection<String> whiteLinks = securityService.getWhiteLink();
        // A null or empty whitelist simply adds no anon rules.
        if (null != whiteLinks && !whiteLinks.isEmpty()) {
            for (String link : whiteLinks) {
                filterChainDefinitions.put(link, "anon");
            }
        }

        // If a menu key equals a whitelisted link, put overwrites anon with the perms rule while
        // keeping the link's earlier position in the map.
        processPermission(filterChainDefinitions, securityService.getFunctions());

        filterChainDefinitions.put("/**", "kickout, authc, perms");

        shiroFilterFactoryBean.setFilterChainDefinitionMap(filterChainDefinitions);

        logger.info("Shiro权限加载 ========== 完成");
        return shiroFilterFactoryBean;
    }

    /**
     * 开启shiro 注解模式，可以在Controller中的方法上添加注解
     */
    @Bean
    public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor() {
        AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor =
                new AuthorizationAttributeSourceAdvisor();
        // Uses the same security manager singleton as the filter factory, so annotation checks and
        // URL filters consult one realm.
        authorizationAttributeSourceAdvisor.setSecurityManager(securityManager());
        return authorizationAttributeSourceAdvisor;
    }

    /**
     * 相应权限保存入map中
     *
     * @param filterChainDefinitions 权限对应链接map
     * @param menus                  查询出来的权限信息啊
     */
    private void processPermission(Map<String, String> filterChainDefinitions, Collection<Menu> menus) {
        // Base case for the recursion; a menu with null or empty children adds nothing.
        if (null == menus || menus.isEmpty()) {
            return;
        }
        for (Menu menu : menus) {
            // Only menus with both a name and a permission yield a rule; for example a menu with
            // permission user:add maps its getPermissionKey() path to perms[user:add].
            if (StringUtils.isNotBlank(menu.getName())
                    && StringUtils.isNotBlank(menu.getPermission())) {
                filterChainDefinitions.put(menu.getPermissionKey(), "perms[" + menu.getPermission() + "]");
            }
            // Children are walked even when the parent made no rule, depth-first with the parent
            // first, so a blank container menu still exposes its children's permissions.
            processPermission(filterChainDefinitions, menu.getChildren());
        }
    }
}
