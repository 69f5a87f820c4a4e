/*
 * Maps one row of ra_admin_cert, which ties an administrator signing certificate (manageCertId) to
 * the RA it belongs to (raId) and records the role that certificate plays. The class holds values
 * with direct accessors and no checks, and Nutz Dao persists it.
 */
package com.ralvalor.pki.ca.certmanager.dao.models;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * <p>
 * RA 管理员证书表
 * </p>
 */
@Table("ra_admin_cert")
@Comment("RA管理员证书")
public class RaAdminCertDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Auto-increment key assigned by the database; it is null on objects that have not been
     * inserted yet.
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    @Column("ra_id")
    @ColDefine(type = ColType.INT)
    @Comment("所属RA")
    private Long raId;

    /**
     * roleType is an Integer whose codes 1 and 2 are listed in the column comment. The setter
     * accepts any value, including null or codes outside that list.
     */
    @Column("role_type")
    @ColDefine(type = ColType.INT)
    @Comment("角色类型，1-业务管理员；2-审计员证书")
    private Integer roleType;

    @Column("manage_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("管理员签名证书ID")
    private Long manageCertId;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setRaId(Long raId) {
        this.raId = raId;
    }

    public Long getRaId() {
        return this.raId;
    }

    public void setRoleType(Integer roleType) {
        this.roleType = roleType;
    }

    public Integer getRoleType() {
        return this.roleType;
    }

    public void setManageCertId(Long manageCertId) {
        this.manageCertId = manageCertId;
    }

    public Long getManageCertId() {
        return this.manageCertId;
    }

    /**
     * This class does not fill in timestamps; the code that saves the row must set gmtCreate and
     * gmtModified.
     */
    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtCreate() {
        return this.gmtCreate;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public Date getGmtModified() {
        return this.gmtModified;
    }
}
