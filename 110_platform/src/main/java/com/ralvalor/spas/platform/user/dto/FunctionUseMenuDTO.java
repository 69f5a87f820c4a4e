/*
 * Holds one menu entry together with a function's API pattern and permission key; its order and
 * permission fields are named orderNum and permissionKey.
 */
package com.ralvalor.spas.platform.user.dto;

import lombok.Data;

/**
 * 菜单及其功能权限标识
 */
@Data
public class FunctionUseMenuDTO {

    private Long id;

    private Long parentId;

    private String name;

    private String objName;

    private String icon;

    private String link;

    private String api;

    private Integer orderNum;

    private String permissionKey;
}
