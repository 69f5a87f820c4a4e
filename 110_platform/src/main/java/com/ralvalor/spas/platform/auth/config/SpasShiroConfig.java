/*
 * Wires Shiro for the web platform: a session manager that keeps sessions in memory and sends
 * their id in a named cookie, a security manager that uses the custom realm, and the URL filter
 * chain. The chain is built once at startup from IAuthService. Whitelist paths become anon, each
 * function with both an API and a permission gets a perms check, and every other path goes through
 * kickout, authc and perms. The kickout filter and the session expiry listener share one
 * CacheManager, and the listener clears an expired session from the per-user cache named by
 * SHIRO_SESSION_KEY.
 */
package com.ralvalor.spas.platform.auth.config;

import com.ralvalor.spas.platform.auth.bean.Function;
import com.ralvalor.spas.platform.auth.filter.CustomAuthorizationFilter;
import com.ralvalor.spas.platform.auth.filter.KickOutSessionFilter;
import com.ralvalor.spas.platform.auth.filter.SessionTimeoutFilter;
import com.ralvalor.spas.platform.auth.realm.CustomShiroRealm;
import com.ralvalor.spas.platform.auth.service.IAuthService;
import com.ralvalor.spas.platform.auth.utils.SessionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.cache.MemoryConstrainedCacheManager;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListener;
import org.apache.shiro.session.SessionListenerAdapter;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.session.mgt.eis.MemorySessionDAO;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.servlet.Cookie;
import org.apache.shiro.web.servlet.SimpleCookie;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 提供自定义的Realm实现类，以及配置自定义的Session过滤器和权限过滤器
 */
@Configuration
public class SpasShiroConfig {

    private static final Logger log = LoggerFactory.getLogger(SpasShiroConfig.class);

    /**
     * Name of the cache that maps a username to a deque of session ids; the expiry listener below
     * reads it, and the kickout filter is given the same CacheManager.
     */
    public static final String SHIRO_SESSION_KEY = "shiro-kickout-session";

    /**
     * Session lifetime in minutes, 30 when session.expires is not set.
     */
    @Value(value = "${session.expires:30}")
    private Integer sessionTimeout;

    private final IAuthService authService;

    public SpasShiroConfig(IAuthService authService) {
        this.authService = authService;
    }

    /**
     * 注册自定义的Realm
     * @return CustomShiroRealm  自定义的用户登录认证的Realm
     */
    @Bean
    public CustomShiroRealm customShiroRealm() {
        return new CustomShiroRealm(authService);
    }


    /**
     * 注册session管理器
     * @param sessionDAO session持久化对象
     * @param cacheManager 缓存管理器
     * @return sessionManager
     */
    @Bean
    public SessionManager sessionManager(@Autowired SessionDAO sessionDAO, @Autowired Cookie cookieDAO,
                                         @Autowired CacheManager cacheManager) {
        DefaultWebSessionManager sessionManager = new DefaultWebSessionManager();
        sessionManager.setSessionDAO(sessionDAO);
        // Converts minutes to milliseconds; the 1000L makes the final product a long, so the
        // default of 30 gives 30 * 60 * 1000 = 1,800,000 ms.
        sessionManager.setGlobalSessionTimeout(sessionTimeout * 60 * 1000L);
        sessionManager.setSessionIdCookie(cookieDAO);
        List<SessionListener> listener = new ArrayList<>();
        listener.add(new SessionListenerAdapter() {
            @Override
            public void onExpiration(Session session) {
                super.onExpiration(session);
                Object principals = session.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY);
                // A session with no principals never logged in, so it has no entry in the kickout
                // cache and the listener stops here.
                if (principals == null) {
                    return;
                }
                // The string form of the principals is the cache key, so it has to match the key
                // the kickout side uses for the same user.
                String username = principals.toString();
                // Gets the named cache from the CacheManager bean that KickOutSessionFilter also
                // receives, so SessionUtils can remove this session id from that user's entry.
                Cache<String, Deque<Serializable>> cache = cacheManager.getCache(SHIRO_SESSION_KEY);
                SessionUtils.removeCacheSession(username, session.getId(), cache);
            }
        });
        sessionManager.setSessionListeners(listener);
        return sessionManager;
    }

    @Bean
    public SessionDAO sessionDAO() {
        // Sessions live only in this process's memory, so they are lost on restart and are not
        // shared between instances.
        return new MemorySessionDAO();
    }

    /**
     * 配置缓存管理器
     * @return MemoryConstrainedCacheManager
     */
    @Bean
    public CacheManager cacheManager() {
        // Caches are held in memory; this single bean serves both the session expiry listener and
        // the kickout filter.
        return new MemoryConstrainedCacheManager();
    }

    @Bean
    public Cookie cookieDAO() {
        Cookie cookie = new SimpleCookie();
        // The browser carries the Shiro session id in a cookie named WEBSID.
        cookie.setName("WEBSID");
        return cookie;
    }

    @Bean
    public org.apache.shiro.mgt.SecurityManager securityManager(@Autowired SessionManager sessionManager) {

        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager();
        // Calling the @Bean method inside this @Configuration class returns the container's
        // singleton realm rather than a new instance.
        securityManager.setRealm(customShiroRealm());
        securityManager.setSessionManager(sessionManager);
        return securityManager;
    }

    /**
     * 加载权限规则过滤器
     * @param securityManager 安全管理器
     * @return Shiro 过滤器工厂
     */
    @Bean
    public ShiroFilterFactoryBean shiroFilterFactoryBean(@Autowired CacheManager cacheManager,
                                                         @Autowired org.apache.shiro.mgt.SecurityManager securityManager) {
        log.info("==>开始加载Shiro权限");
        ShiroFilterFactoryBean shiroFilterFactoryBean = new ShiroFilterFactoryBean();
        shiroFilterFactoryBean.setSecurityManager(securityManager);

        Map<String, Filter> filters = new HashMap<>();
        // Registering under the built-in names authc and perms replaces Shiro's default filters of
        // those names with these custom ones; kickout is a new name.
        filters.put("authc", new SessionTimeoutFilter(authService));

        filters.put("kickout", new KickOutSessionFilter(cacheManager, securityManager, authService));
        filters.put("perms", new CustomAuthorizationFilter(authService));

        shiroFilterFactoryBean.setFilters(filters);

        // Insertion order matters because Shiro tries the patterns in order and uses the first
        // match: whitelist entries come first, then function APIs, then the catch-all.
        Map<String, String> filterChainDefinitions = new LinkedHashMap<>();

        //若设置了白名单
        Collection<String> whiteLinks = authService.getWhiteLink();
        // A null or empty whitelist adds no anon entries. A later function with the same path
        // overwrites the anon value but keeps the entry's earlier position in the map.
        if (null != whiteLinks && !whiteLinks.isEmpty()) {
            for (String link : whiteLinks) {
                filterChainDefinitions.put(link, "anon");
            }
        }

        //处理从数据库中获取的权限列表
        processPermission(filterChainDefinitions, authService.getFunctions());

        //其余所有请求都需要校验权限(都需要登录，都需要鉴权)
        filterChainDefinitions.put("/**", "kickout, authc, perms");
        if (log.isDebugEnabled()) {
            log.debug("系统已加载权限列表为：{}", filterChainDefinitions);
        }
        // The chains are fixed here at startup, so function rows added to the database later are
        // not in this map.
        shiroFilterFactoryBean.setFilterChainDefinitionMap(filterChainDefinitions);
        log.info("==>Shiro权限加载完成");
        return shiroFilterFactoryBean;
    }

    @Bean
    public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor(@Autowired org.apache.shiro.mgt.SecurityManager securityManager) {
        // Lets Shiro permission and role annotations on Spring beans be checked through the same
        // security manager.
        AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor = new AuthorizationAttributeSourceAdvisor();
        authorizationAttributeSourceAdvisor.setSecurityManager(securityManager);
        return authorizationAttributeSourceAdvisor;
    }


    /**
     * 处理所有的权限
     * @param filterChainDefinitions 权限
     */
    private void processPermission(Map<String, String> filterChainDefinitions, Collection<Function> functions) {
        // A null or empty collection leaves the map unchanged.
        if (null != functions && !functions.isEmpty()) {
            for (Function function : functions) {
                // A function with a blank API or a blank permission is skipped, and its path falls
                // under the catch-all chain.
                if (StringUtils.isNotBlank(function.getApi()) && StringUtils.isNotBlank(function.getPermission())) {
                    // For example, api /v1/user/add with permission user:add yields
                    // perms[user:add], kickout, authc, so on that path the permission check runs
                    // before kickout and authc.
                    filterChainDefinitions.put(function.getApi(),
                            "perms[" + function.getPermission() + "], kickout, authc");
                }
            }
        }
    }
}
