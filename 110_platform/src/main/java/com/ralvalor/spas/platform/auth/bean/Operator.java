/*
 * Serializable so it can be kept as a session attribute; Lombok builds the accessors and the
 * two-field constructor.
 */
package com.ralvalor.spas.platform.auth.bean;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 当前操作员：登录名与其权限标识，登录成功后保存在会话中
 */
@Data
@AllArgsConstructor
public class Operator implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;

    private List<String> permissions;
}
