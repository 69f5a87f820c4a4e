/*
 * Shiro realm that hands authentication to SecurityService and builds authorization from the
 * Operator kept in the current session. Shiro calls doGetAuthenticationInfo when a login token is
 * submitted and doGetAuthorizationInfo when permissions are checked. The permissions therefore
 * come from whatever OperatorUtil.setOperator last stored, not from the principals Shiro passes
 * in.
 */
package com.ralvalor.pki.ra.security.realm;

import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.security.bean.Operator;
import com.ralvalor.pki.ra.security.service.SecurityService;
import com.ralvalor.pki.ra.security.util.OperatorUtil;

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

    protected final transient Logger logger = LoggerFactory.getLogger(this.getClass());

    SecurityService securityService;


    public CustomShiroRealm() {
    }

    public CustomShiroRealm(SecurityService securityService) {
        this.securityService = securityService;
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        Operator operator = OperatorUtil.getOperator();
        if (null != operator && !operator.getPermissions().isEmpty()) {
            info.addStringPermissions(operator.getPermissions());
        }
        return info;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authToken)
            throws AuthenticationException {

        com.ralvalor.pki.ra.security.bean.AuthenticationInfo authenticationInfo = securityService.doAuthen(authToken);
        // A null result from the service is turned into an AuthenticationException whose message
        // is the error enum's string form, which makes the login attempt fail.
        if(null == authenticationInfo) {
            throw new AuthenticationException(String.valueOf(ErrorEnum.AUTHEN_INFO_IS_EMPTY));
        }
        logger.info("管理员认证结果 =========== " + JsonUtils.object2Json(authenticationInfo));
        return new SimpleAuthenticationInfo(authToken, "111111", getName());
    }
}
