/*
 * Extends Shiro's username/password token with a certificate serial number that is set once in the
 * constructor and read back through getSn.
 */
package com.ralvalor.pki.ca.securitymanager.service.login;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * 管理员证书登录令牌：证书验签通过后以证书SN作为用户名登录shiro
 */
public class CustomToken extends UsernamePasswordToken {

    private static final long serialVersionUID = 1L;

    /**管理员签名证书SN*/
    private final String sn;

    public CustomToken(String username, String password, String sn) {
        super(username, password);
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }
}
