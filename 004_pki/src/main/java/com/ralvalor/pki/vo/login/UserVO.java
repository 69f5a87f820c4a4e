/*
 * Login input for an administrator: a certificate login fills only signSn, a login without a
 * certificate fills userName and password.
 */
package com.ralvalor.pki.vo.login;

/**
 * 管理员登录信息：证书登录时为证书序列号，无证书登录时为用户名、口令
 */
public class UserVO {

    /** 管理员名称 */
    private String userName;

    /** 登录口令 */
    private String password;

    /** 管理员证书序列号 */
    private String signSn;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password is held exactly as received.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }
}
