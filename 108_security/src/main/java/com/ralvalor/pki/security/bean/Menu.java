/*
 * Serializable menu node for one function: display data plus an optional permission string and the
 * request path that permission covers, with children forming a tree. Operator walks the whole tree
 * recursively to collect permission strings, so a permission at any depth counts.
 */
package com.ralvalor.pki.security.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**菜单（功能权限）*/
public class Menu implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**权限对应的请求路径*/
    private String permissionKey;
    /**权限标识*/
    private String permission;
    private String icon;
    private String link;
    private String objName;
    /**
     * A primitive int, so an unset order reads as 0.
     */
    private int order;
    private boolean show;
    /**
     * Starts as an empty list so that addChild and Operator's recursion work on a new menu; after
     * setChildren(null), both would throw NullPointerException.
     */
    private List<Menu> children = new ArrayList<>();

    /**
     * Appends with no duplicate check.
     */
    public void addChild(Menu child) {
        children.add(child);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPermissionKey() {
        return permissionKey;
    }

    public void setPermissionKey(String permissionKey) {
        this.permissionKey = permissionKey;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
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

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public List<Menu> getChildren() {
        return children;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show up in the tree.
     */
    public void setChildren(List<Menu> children) {
        this.children = children;
    }
}
