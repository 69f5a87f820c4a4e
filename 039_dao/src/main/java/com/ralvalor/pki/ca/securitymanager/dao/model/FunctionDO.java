package com.ralvalor.pki.ca.securitymanager.dao.model;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * One menu entry with its permission data. Entries form a tree through parentId, which points at
 * another row's id.
 */
@Table("function")
@Comment("权限菜单表")
public class FunctionDO implements Serializable {
    /**
     * Keep at 1L, or previously serialized instances will fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /** 主键、自增. */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;
    /** 名称. */
    @Column("name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("名称")
    private String name;
    /** 组件名称. */
    @Column("obj_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("组件名称")
    private String objName;
    /** 图标. */
    @Column("icon")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("图标")
    private String icon;
    /** 权限key. */
    @Column("permission_key")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("权限key")
    private String permissionKey;
    /** 父级菜单id. */
    @Column("parent_id")
    @ColDefine(type = ColType.INT)
    @Comment("父级菜单id")
    private Long parentId;
    /** 菜单地址. */
    @Column("link")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("菜单地址")
    private String link;
    /** 排序号. */
    @Column("order_num")
    @ColDefine(type = ColType.INT)
    @Comment("排序号")
    private Integer orderNum;
    /** 是否显示，1-是；2-否. */
    @Column("is_show")
    @ColDefine(type = ColType.INT)
    @Comment("是否显示，1-是；2-否")
    private Integer isShow;
    /** 状态，1-启用；2-停用. */
    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("状态，1-启用；2-停用")
    private Integer status;
    /** 权限表达式. */
    @Column("permission")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("权限表达式")
    private String permission;
    /** 创建时间. */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;
    /** 修改时间. */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;
    /** 功能表状态. */
    public enum FunctionStatusEnum{
		/**
		 * The status column stores these numbers, not the names. NORMAL.value is 1 (enabled) and
		 * STOP.value is 2 (stopped).
		 */
		NORMAL(1),STOP(2);
    	public  int value;
    	FunctionStatusEnum(int value){
    		this.value = value;
    	}
    	public int getValue() {
    		return value;
    	}
	}
    /** 功能表是否显示. */
    public enum FunctionShowEnum{
		/**
		 * is_show uses the same 1/2 encoding: YES.value is 1 and NO.value is 2.
		 */
		YES(1),NO(2);
    	public  int value;
    	FunctionShowEnum(int value){
    		this.value = value;
    	}
    	public int getValue() {
    		return value;
    	}
	}
    /**
     * 设置主键、自增.
     *
     * @param id 主键、自增
     */
    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * 返回主键、自增.
     *
     * @return Long 主键、自增
     */
    public Long getId() {
        return id;
    }
    /**
     * 设置名称.
     *
     * @param name 名称
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * 返回名称.
     *
     * @return String 名称
     */
    public String getName() {
        return name;
    }
    /**
     * 返回组件名称.
     *
     * @return String 组件名称
     */
    public String getObjName() {
        return objName;
    }

    /**
     * 设置组件名称.
     *
     * @param objName 组件名称
     */
    public void setObjName(String objName) {
        this.objName = objName;
    }

    /**
     * 返回图标.
     *
     * @return String 图标
     */
    public String getIcon() {
        return icon;
    }

    /**
     * 设置图标.
     *
     * @param icon 图标
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }
    /**
     * 设置权限key.
     *
     * @param permissionKey 权限key
     */
    public void setPermissionKey(final String permissionKey) {
        // permissionKey and permission are separate columns, so setting one does not change the
        // other.
        this.permissionKey = permissionKey;
    }

    /**
     * 返回权限key.
     *
     * @return String 权限key
     */
    public String getPermissionKey() {
        return permissionKey;
    }
    /**
     * 设置父级菜单id.
     *
     * @param parentId 父级菜单id
     */
    public void setParentId(final Long parentId) {
        // Nothing here checks that the parent exists or differs from this row's own id, so cycles
        // are not prevented at this level.
        this.parentId = parentId;
    }

    /**
     * 返回父级菜单id.
     *
     * @return Long 父级菜单id
     */
    public Long getParentId() {
        return parentId;
    }
    /**
     * 设置菜单地址.
     *
     * @param link 菜单地址
     */
    public void setLink(final String link) {
        this.link = link;
    }

    /**
     * 返回菜单地址.
     *
     * @return String 菜单地址
     */
    public String getLink() {
        return link;
    }
    /**
     * 设置排序号.
     *
     * @param orderNum 排序号
     */
    public void setOrderNum(final Integer orderNum) {
        // Accepts null and any value, including one already used by a sibling entry.
        this.orderNum = orderNum;
    }

    /**
     * 返回排序号.
     *
     * @return Integer 排序号
     */
    public Integer getOrderNum() {
        return orderNum;
    }
    /**
     * 设置是否显示，1-是；2-否.
     *
     * @param isShow 是否显示，1-是；2-否
     */
    public void setIsShow(final Integer isShow) {
        // Any Integer, including null, is stored. Only 1 and 2 match FunctionShowEnum.
        this.isShow = isShow;
    }

    /**
     * 返回是否显示，1-是；2-否.
     *
     * @return Integer 是否显示，1-是；2-否
     */
    public Integer getIsShow() {
        return isShow;
    }
    /**
     * 设置状态，1-启用；2-停用.
     *
     * @param status 状态，1-启用；2-停用
     */
    public void setStatus(final Integer status) {
        // Any Integer is stored here as well. Only 1 and 2 match FunctionStatusEnum.
        this.status = status;
    }

    /**
     * 返回状态，1-启用；2-停用.
     *
     * @return Integer 状态，1-启用；2-停用
     */
    public Integer getStatus() {
        return status;
    }
    /**
     * 设置权限表达式.
     *
     * @param permission 权限表达式
     */
    public void setPermission(final String permission) {
        this.permission = permission;
    }

    /**
     * 返回权限表达式.
     *
     * @return String 权限表达式
     */
    public String getPermission() {
        return permission;
    }
    /**
     * 设置创建时间.
     *
     * @param gmtCreate 创建时间
     */
    public void setGmtCreate(final Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * 返回创建时间.
     *
     * @return Date 创建时间
     */
    public Date getGmtCreate() {
        return gmtCreate;
    }
    /**
     * 设置修改时间.
     *
     * @param gmtModified 修改时间
     */
    public void setGmtModified(final Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    /**
     * 返回修改时间.
     *
     * @return Date 修改时间
     */
    public Date getGmtModified() {
        return gmtModified;
    }
}
