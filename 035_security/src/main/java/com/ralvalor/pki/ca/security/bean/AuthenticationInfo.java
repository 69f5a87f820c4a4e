/*
 * Carries a stored login name, password and lock flag. The bean itself compares nothing.
 */
package com.ralvalor.pki.ca.security.bean;

/**
 * 登录认证信息：由SecurityService.doAuthen返回，Realm据此构造shiro的认证信息
 */
public class AuthenticationInfo {

    private String userName;
    private String password;
    /**账号是否被锁定*/
    private boolean locked;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
