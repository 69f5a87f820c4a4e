/*
 * Nutz entity for the admin_role table; each row links one manager signing certificate ID to one
 * role ID, with creation and modification times.
 */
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
 * 管理员与角色的对应关系
 */
@Table("admin_role")
@Comment("管理员角色关系")
public class AdminRoleDO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * Identifies the admin by signing certificate ID, the same kind of ID that AdminInfoDTO
     * carries as signCertId, rather than by an account ID.
     */
    @Column("manage_cert_id")
    @ColDefine(type = ColType.INT, width = 20)
    @Comment("管理员签名证书ID")
    private Long manageCertId;

    /**
     * Holds the ID of a role, matching the Long type of RoleDO's id.
     */
    @Column("role_id")
    @ColDefine(type = ColType.INT, width = 20)
    @Comment("角色ID")
    private Long roleId;

    /**
     * Nothing in this class fills the timestamps, so the code that writes a row must set both.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getManageCertId() {
        return manageCertId;
    }

    public void setManageCertId(Long manageCertId) {
        this.manageCertId = manageCertId;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }
}
