/*
 * Maps one row of the function table to a serializable bean that describes one permission entry.
 * Rows form a tree through parent_id, and the type value decides whether permission_key is read as
 * a request path or an RPC method name. Roles receive these entries through RoleFunctionDO rows.
 */
package com.ralvalor.pki.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 菜单、接口及rpc接口权限；type：1-菜单；2-接口；3-rpc接口
 */
@Table("function")
@Comment("功能权限")
public class FunctionDO implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键")
    private Long id;

    /**
     * Refers to another row's id in the same table. The field is a Long while the column is
     * declared INT, so ids used here must stay within INT range.
     */
    @Column("parent_id")
    @ColDefine(type = ColType.INT)
    @Comment("上级功能ID")
    private Long parentId;

    @Column("name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("功能名称")
    private String name;

    /**
     * Selects how permissionKey is read. A value outside the three documented codes is not
     * rejected here.
     */
    @Column("type")
    @ColDefine(type = ColType.INT)
    @Comment("类型，1-菜单；2-接口；3-rpc接口")
    private Integer type;

    /**
     * The permission identifier, kept separate from permissionKey so that one permission can be
     * named apart from the path or method it guards.
     */
    @Column("permission")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("权限标识")
    private String permission;

    /**
     * Holds a path for one type and a method name for another, so comparisons against it depend on
     * the type value.
     */
    @Column("permission_key")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("请求路径或rpc方法名")
    private String permissionKey;

    @Column("icon")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("图标")
    private String icon;

    @Column("link")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("前端路由")
    private String link;

    /**
     * Ordering value only. Nothing here sorts, so any order comes from the query that reads the
     * rows.
     */
    @Column("sort")
    @ColDefine(type = ColType.INT)
    @Comment("排序")
    private Integer sort;

    /**
     * Uses 1 and 2 rather than a boolean, so a check for "shown" must compare with 1 and not treat
     * 2 as false.
     */
    @Column("is_show")
    @ColDefine(type = ColType.INT)
    @Comment("是否显示，1-是；2-否")
    private Integer isShow;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPermissionKey() {
        return permissionKey;
    }

    public void setPermissionKey(String permissionKey) {
        this.permissionKey = permissionKey;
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

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getIsShow() {
        return isShow;
    }

    public void setIsShow(Integer isShow) {
        this.isShow = isShow;
    }
}
