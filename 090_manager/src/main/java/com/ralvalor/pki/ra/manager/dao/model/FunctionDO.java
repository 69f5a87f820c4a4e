/*
 * Maps one row of the function table for the nutz DAO. The rows are menu and permission entries
 * arranged as a tree through parent_id, each with a name, object name, icon, link, order number,
 * visibility flag, status and two permission strings. There are only plain getters and setters, so
 * the tree's shape and any uniqueness rules are not checked here.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 功能（菜单与权限）表
 */
@Table("function")
public class FunctionDO {

    @Id
    @Column("id")
    private Long id;

    @Column("name")
    private String name;

    @Column("obj_name")
    private String objName;

    @Column("icon")
    private String icon;

    /**
     * permission_key and permission are two separate text columns. This class treats both as
     * opaque strings and does not relate them.
     */
    @Column("permission_key")
    private String permissionKey;

    /**
     * Holds the id of another function row to build the tree. This class does not define how a
     * root entry is marked.
     */
    @Column("parent_id")
    private Long parentId;

    @Column("link")
    private String link;

    /**
     * Display order stored as an integer. No sorting happens in this class.
     */
    @Column("order_num")
    private Integer orderNum;

    /**
     * isShow and status are integer flags whose allowed values this class does not define.
     */
    @Column("is_show")
    private Integer isShow;

    @Column("status")
    private Integer status;

    @Column("permission")
    private String permission;

    @Column("gmt_create")
    private Timestamp gmtCreate;

    @Column("gmt_modified")
    private Timestamp gmtModified;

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

    public String getPermissionKey() {
        return permissionKey;
    }

    public void setPermissionKey(String permissionKey) {
        this.permissionKey = permissionKey;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    public Integer getIsShow() {
        return isShow;
    }

    public void setIsShow(Integer isShow) {
        this.isShow = isShow;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Timestamp getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Timestamp gmtModified) {
        this.gmtModified = gmtModified;
    }
}
