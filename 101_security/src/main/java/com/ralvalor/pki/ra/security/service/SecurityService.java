/*
 * Contract between this security module and the application. ShiroConfig calls getWhiteLink and
 * getFunctions once when it builds the filter chain. CustomShiroRealm calls doAuthen on each
 * login. The custom filters also receive the service, and the content methods supply messages for
 * failed authentication or authorization.
 */
package com.ralvalor.pki.ra.security.service;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.security.bean.AuthenticationInfo;
import com.ralvalor.pki.ra.security.bean.Menu;

import java.util.Collection;

import javax.naming.NamingException;

import org.apache.shiro.authc.AuthenticationToken;

public interface SecurityService {

    /**
     * 管理员身份认证
     */
    AuthenticationInfo doAuthen(AuthenticationToken authToken);

    /**
     * 注册功能
     */
    Collection<Menu> getFunctions();

    /**
     * 白名单地址列表
     */
    Collection<String> getWhiteLink();

    /**
     * 未认证时的错误提示内容
     */
    String unAuthenticationContent();

    /**
     * 权限校验失败的提示内容
     */
    String unAuthorizationContent();

    Result authorizationAdminInfo(String source, String adminsn, String certsn, int ttl, int certificateAvailable) throws NamingException;

}
