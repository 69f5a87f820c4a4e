/*
 * JSON body of a password change, bound by its field names.
 */
package com.ralvalor.spas.platform.user.bean;

import lombok.Data;

/**
 * 修改密码请求
 */
@Data
public class ChangePasswdVO {

    private String userName;

    private String oldPassword;

    private String newPassword;
}
