/*
 * The security layer depends on this contract. The realm calls doAuthen at login, and a null
 * result fails the login. The other methods supply functions, white-listed links and the content
 * for unauthenticated or unauthorized requests.
 */
package com.ralvalor.pki.ca.security.service;

import com.ralvalor.pki.ca.security.bean.AuthenticationInfo;
import com.ralvalor.pki.ca.security.bean.Function;

import java.util.Collection;

import org.apache.shiro.authc.AuthenticationToken;

public interface SecurityService {

    /**
     * <p>方法说明：用户登陆</p>
     * @param authToken
     * @return com.ralvalor.pki.ca.security.bean.AuthenticationInfo
     */
    AuthenticationInfo doAuthen(AuthenticationToken authToken) ;

    Collection<Function> getFunctions();

    /***
     * <p>方法说明：获取白名单</p>
     * @return java.util.Collection<java.lang.String>
     */
    Collection<String> getWhiteLink() ;
    
    String unAuthenticationContent();
    String unAuthorizationContent();
    
}
