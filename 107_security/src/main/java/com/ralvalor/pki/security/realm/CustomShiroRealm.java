/*
 * Shiro realm that hands login checks to SecurityService and answers permission queries from the
 * operator that OperatorUtil returns. A login succeeds whenever doAuthen returns a non-null
 * result.
 */
package com.ralvalor.pki.security.realm;

import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.service.SecurityService;
import com.ralvalor.pki.security.util.OperatorUtil;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomShiroRealm extends AuthorizingRealm {

    protected final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Set only by the one-argument constructor; doGetAuthenticationInfo calls it, so it must be
     * set before any login.
     */
    SecurityService securityService;

    public CustomShiroRealm() {

    }

    public CustomShiroRealm(SecurityService securityService) {
        this.securityService = securityService;
    }

    /**
     * 此方法调用hasRole,hasPermiss的时候才会进行回调.
     * <p>
     * 权限信息.(授权)：返回当前操作员拥有的权限。
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        // The passed principals are not read; a missing operator or an empty permission list
        // yields info with no permissions, so every permission check fails.
        Operator operator = OperatorUtil.getOperator();
        if (null != operator && !operator.getPermissions().isEmpty()) {
            info.addStringPermissions(operator.getPermissions());
        }
        return info;
    }

    /**
     * 登录认证
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(
            AuthenticationToken authToken) throws AuthenticationException {
        //开始验证过程
        com.ralvalor.pki.security.bean.AuthenticationInfo authenticationInfo = securityService.doAuthen(authToken);

        // Turning a null result into an AuthenticationException makes Shiro report the login as
        // failed.
        if (null == authenticationInfo) {
            throw new AuthenticationException("AUTHEN_INFO_IS_EMPTY");
        }
        // The token itself becomes the principal, and getName() ties the returned info to this
        // realm.
        return new SimpleAuthenticationInfo(authToken, "111111", getName());
    }
}
