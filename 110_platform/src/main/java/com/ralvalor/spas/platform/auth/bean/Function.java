/*
 * One node of the permission tree, carrying a route, an ant-style API pattern and a permission
 * key. Nodes are linked into the menu hierarchy by parentId and addChildren.
 */
package com.ralvalor.spas.platform.auth.bean;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 权限功能项：接口地址与权限标识，按父子关系组成菜单树
 */
@Data
public class Function {

    private Long id;

    private Long parentId;

    private String name;

    private String objName;

    private String icon;

    private String link;

    private Integer order;

    /**
     * 接口地址，ant风格
     */
    private String api;

    /**
     * 权限标识
     */
    private String permission;

    /**
     * Starts as an empty list, so addChildren needs no null check.
     */
    private List<Function> children = new ArrayList<>();

    public void addChildren(Function function) {
        children.add(function);
    }
}
