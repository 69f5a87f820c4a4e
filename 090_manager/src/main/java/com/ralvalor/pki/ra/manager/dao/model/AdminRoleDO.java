/*
 * Maps one row of admin_role, which links an admin id to a role id with creation and update times.
 * The constructors let callers build a link either without timestamps or with both.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 管理员绑定角色 实体类
 */
@Table("admin_role")
public class AdminRoleDO {
    @Id
    @Column("id")
    @Comment("自增id")
    private Long id;

    /**
     * Both ids are plain numbers with no foreign key or unique pair declared, so the same admin
     * and role pairing can be inserted twice.
     */
    @Column("admin_id")
    @ColDefine(type= ColType.INT, width = 20, notNull = true)
    @Comment("管理员id")
    private Long adminId;

    @Column("role_id")
    @ColDefine(type= ColType.INT, width = 20, notNull = true)
    @Comment("角色id")
    private Long roleId;

    @Column("gmt_create")
    @ColDefine(type= ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    @Column("gmt_update")
    @ColDefine(type= ColType.DATETIME, notNull = true)
    @Comment("更新时间")
    private Timestamp gmtUpdate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAdminId() {
        return adminId;
    }

    public void setAdminId(Long adminId) {
        this.adminId = adminId;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Timestamp getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(Timestamp gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    /**
     * Declaring the argument constructors removes Java's implicit default constructor, so this
     * empty one is what keeps new AdminRoleDO() available.
     */
    public AdminRoleDO(){}

    /**
     * This constructor leaves id and both timestamps null, and gmt_create and gmt_update are NOT
     * NULL, so the caller must set them before insert or use the four-argument form.
     */
    public AdminRoleDO(Long adminId, Long roleId){
        this.adminId = adminId;
        this.roleId = roleId;
    }
    public AdminRoleDO(Long adminId, Long roleId, Timestamp gmtCreate, Timestamp gmtUpdate){
        this.adminId = adminId;
        this.roleId = roleId;
        this.gmtCreate = gmtCreate;
        this.gmtUpdate = gmtUpdate;
    }
}
