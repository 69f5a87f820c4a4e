/*
 * Contract for the security layer. It turns a Shiro token into an AuthenticationInfo, supplies
 * menus, white-listed links and the content shown on failed authentication or authorization, and
 * authorizes an admin.
 */
package com.ralvalor.pki.security.service;

import com.ralvalor.pki.security.bean.AuthenticationInfo;
import com.ralvalor.pki.security.bean.Menu;

import java.util.Collection;

import javax.naming.NamingException;

import org.apache.shiro.authc.AuthenticationToken;

public interface SecurityService {

    AuthenticationInfo doAuthen(AuthenticationToken token);

    Collection<Menu> getFunctions();

    Collection<String> getWhiteLink();

    String unAuthenticationContent();

    String unAuthorizationContent();

    /**
     * Declares the JNDI NamingException, so a naming lookup failure reaches the caller.
     */
    Object authorizationAdminInfo(String adminName,String adminOu,String adminDesc,int status,int type) throws NamingException;
}
