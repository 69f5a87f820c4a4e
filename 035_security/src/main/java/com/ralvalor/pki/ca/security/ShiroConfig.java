/*
 * Wires Apache Shiro into Spring: a realm backed by the shared SecurityService, a web session
 * manager keeping sessions in memory, a security manager combining both, and a filter factory
 * mapping URL patterns to filter chains. The chain map is ordered: whitelist links first as
 * anonymous, then every function that has both a key and a permission, walking its child tree,
 * then a catch-all for everything else. The annotation advisor uses the same security manager, so
 * method-level checks and URL checks share one realm and session store.
 */
package com.ralvalor.pki.ca.security;

import com.ralvalor.pki.ca.security.bean.Function;
import com.ralvalor.pki.ca.security.filter.CustomAuthorizationFilter;
import com.ralvalor.pki.ca.security.filter.KickoutSessionControlFilter;
import com.ralvalor.pki.ca.security.filter.SessionTimeoutFilter;
import com.ralvalor.pki.ca.security.realm.CustomShiroRealm;
import com.ralvalor.pki.ca.security.service.SecurityService;

import java.util.Collection;
import java.util.HashMap;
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

    /**
     * Shared by the realm and all three custom filters, so whitelist, functions and authorization
     * data come from one source.
     */
    @Autowired
    private SecurityService securityService;

    /**
     * 构造shiro认证授权域
     *
     * @return realm
     */
    @Bean
    public CustomShiroRealm customShiroRealm() {
        return new CustomShiroRealm(securityService);
    }

    /**
     * shiro基本设置
     *
     * @return shiroSessionManager
     */
    @Bean
    public SessionManager sessionManager() {
        DefaultWebSessionManager sessionManager = new DefaultWebSessionManager();
        // Calls to other @Bean methods inside a @Configuration class return the container's
        // singleton, so the security manager and this session manager share one session store.
        sessionManager.setSessionDAO(sessionDAO());
        return sessionManager;
    }

    /**
     * 基于内存的简单sessionDao
     *
     * @return sessionDAO
     */
    @Bean
    public SessionDAO sessionDAO() {
        // Sessions live only in this process's memory and are lost on restart.
        return new MemorySessionDAO();
    }

    /**
     * 构造安全管理器
     *
     * @return SecurityManager
     */
    @Bean
    public org.apache.shiro.mgt.SecurityManager securityManager() {
        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager();
        securityManager.setRealm(customShiroRealm());
        securityManager.setSessionManager(sessionManager());
        return securityManager;
    }

    /**
     * 拦截器shiro处理
     *
     * @return shiroFilterFactoryBean
     */
    @Bean
    public ShiroFilterFactoryBean shiroFilterFactoryBean() {
        logger.info("==>开始加载Shiro权限");
        ShiroFilterFactoryBean shiroFilterFactoryBean = new ShiroFilterFactoryBean();
        shiroFilterFactoryBean.setSecurityManager(securityManager());
        Map<String, Filter> filters = new HashMap<>();
        // Registering under the names "authc" and "perms" replaces Shiro's default filters of
        // those names in every chain that refers to them.
        filters.put("authc", new SessionTimeoutFilter(securityService));
        filters.put("kickout", new KickoutSessionControlFilter(securityService));
        filters.put("perms", new CustomAuthorizationFilter(securityService));
        shiroFilterFactoryBean.setFilters(filters);

        Map<String, String> filterChainDefinitions = new LinkedHashMap<>();

        //白名单处理
        Collection<String> whiteLinks = securityService.getWhiteLink();
        // A null or empty whitelist leaves no anonymous paths.
        if (null != whiteLinks && !whiteLinks.isEmpty()) {
            for (String link : whiteLinks) {
                filterChainDefinitions.put(link, "anon");
            }
        }

        //权限处理
        processPermission(filterChainDefinitions, securityService.getFunctions());

        //最后的链路处理
        filterChainDefinitions.put("/**", "kickout, authc, perms");

        if (logger.isDebugEnabled()) {
            logger.debug("==>系统已加载权限列表为：{}", filterChainDefinitions);
        }
        shiroFilterFactoryBean.setFilterChainDefinitionMap(filterChainDefinitions);
        logger.info("==>Shiro权限加载完成");
        return shiroFilterFactoryBean;
    }

    @Bean
    public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor() {
        AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor = new AuthorizationAttributeSourceAdvisor();
        authorizationAttributeSourceAdvisor.setSecurityManager(securityManager());
        return authorizationAttributeSourceAdvisor;
    }

    /**
     * 迭代处理权限信息
     * @param filterChainDefinitions
     * @param functions
     */
    private void processPermission(Map<String, String> filterChainDefinitions, Collection<Function> functions) {
        if (null == functions || functions.isEmpty()) {
            return;
        }

        for (Function function : functions) {
            if (StringUtils.isNotBlank(function.getKey()) && StringUtils.isNotBlank(function.getPermission())) {
                // For example, key "/cert/list" with permission "cert:view" becomes the chain
                // "perms[cert:view]".
                filterChainDefinitions.put(function.getKey(), "perms[" + function.getPermission() + "]");
            }
            // Children are walked even when the parent is skipped for a blank key or permission; a
            // null child list stops at the guard above.
            processPermission(filterChainDefinitions, function.getChildren());
        }
    }
}
