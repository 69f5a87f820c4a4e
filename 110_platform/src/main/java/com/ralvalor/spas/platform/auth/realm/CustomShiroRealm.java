/*
 * Shiro realm that builds authentication info straight from the submitted token. It takes a
 * request's permissions from the current operator instead of looking them up by principal. The
 * security manager in SpasShiroConfig uses this realm, so Shiro permission checks on a subject
 * read the authorization info built here.
 */
package com.ralvalor.spas.platform.auth.realm;

import com.ralvalor.spas.platform.auth.service.IAuthService;
import com.ralvalor.spas.platform.auth.utils.OperatorUtil;

import java.util.List;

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

/**
 * 自定义的Realm域，权限列表取自当前操作员，这里不需要获取凭据进行认证，
 * 所以拿到权限信息就认证授权成功。
 */
@SuppressWarnings("all")
public class CustomShiroRealm extends AuthorizingRealm {

    private static final Logger log = LoggerFactory.getLogger(CustomShiroRealm.class);

    private final IAuthService authService;

    public CustomShiroRealm(IAuthService authService) {
        this.authService = authService;
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // The primary principal is cast to String and used only in the debug log; a principal that
        // is not a String would throw ClassCastException.
        String userName = (String) principals.getPrimaryPrincipal();
        // Permissions come from OperatorUtil's current operator, not from a lookup by userName, so
        // they reflect whatever operator that call yields for the running request.
        List<String> permission = OperatorUtil.getOperator().getPermissions();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        info.addStringPermissions(permission);
        log.debug("请求的用户 {} 权限列表为：{}", userName, permission);
        return info;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authToken) throws AuthenticationException {

        // The token's own credentials are returned as the stored ones, so the credentials matcher
        // compares the submitted value with itself and this realm adds no password check.
        return new SimpleAuthenticationInfo(authToken.getPrincipal(), authToken.getCredentials(), getName());
    }
}
