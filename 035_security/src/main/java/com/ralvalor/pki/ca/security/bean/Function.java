/*
 * Node of the permission tree: each instance is one menu or button entry and holds its child
 * entries in a list. A tree is built by calling addChildren on parent nodes. Because the class is
 * Serializable, a whole tree serialises along with its root.
 */
package com.ralvalor.pki.ca.security.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能（菜单及按钮权限），按父子关系组成功能树
 */
public class Function implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String objName;
    private String icon;
    private String link;
    /**
     * Boxed, so an entry with no order set holds null rather than 0.
     */
    private Integer order;
    /**权限对应的请求路径*/
    private String key;
    /**权限标识*/
    private String permission;
    /**是否显示*/
    private boolean show;
    /**
     * Created eagerly, so addChildren and getChildren never see null. There is no setter, so the
     * list only grows through addChildren or through the list that getChildren returns.
     */
    private List<Function> children = new ArrayList<>();

    /**
     * Appends without checking for duplicates or cycles, so adding the same node twice lists it
     * twice.
     */
    public void addChildren(Function child) {
        children.add(child);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change this node's children.
     */
    public List<Function> getChildren() {
        return children;
    }
}
