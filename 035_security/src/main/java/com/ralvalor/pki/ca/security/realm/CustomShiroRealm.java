/*
 * Connects Shiro to SecurityService. On login, the service looks up the account, and Shiro then
 * matches the token against the stored username and password. On authorization, permissions come
 * from the Operator in the current session, not from the principals. Permission checks therefore
 * only pass once an Operator has been stored through OperatorUtil.setOperator.
 */
package com.ralvalor.pki.ca.security.realm;

import com.ralvalor.pki.ca.security.bean.Operator;
import com.ralvalor.pki.ca.security.service.SecurityService;
import com.ralvalor.pki.ca.security.util.OperatorUtil;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

/**
 *  自定义Realm
 *
 */
public class CustomShiroRealm extends AuthorizingRealm {

    private SecurityService securityService;

    public CustomShiroRealm(SecurityService securityService){
        this.securityService = securityService ;
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // If no Operator is in the session, an empty info is returned and every permission check
        // fails.
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        // The principals argument is not consulted; the session decides.
        Operator operator = OperatorUtil.getOperator();
        if(null != operator && !operator.getPermissions().isEmpty()){
            info.addStringPermissions(operator.getPermissions());
        }
        return info;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authToken) throws AuthenticationException {
        //登陆操作
        com.ralvalor.pki.ca.security.bean.AuthenticationInfo authenticationInfo = securityService.doAuthen(authToken) ;
        // A null result from the service is treated as a failed login.
        if(null == authenticationInfo){
            throw new AuthenticationException("未返回认证信息") ;
        }
        // The lock check runs before Shiro compares the credentials, so a locked account is
        // rejected even with the right password.
        if(authenticationInfo.isLocked()){
            throw new LockedAccountException("账号被锁定") ;
        }
        // Shiro's credentials matcher compares the token against this password. getName() ties the
        // principal to this realm.
        return new SimpleAuthenticationInfo(authenticationInfo.getUserName(), authenticationInfo.getPassword(), getName());
    }

}
