/*
 * JSON body of a login request; its field names match the keys the client sends.
 */
package com.ralvalor.spas.platform.user.bean;

import lombok.Data;

/**
 * 登录请求
 */
@Data
public class UserLoginVO {

    private String userName;

    private String password;

    /**
     * 用户输入的验证码
     */
    private String verifyCode;
}
