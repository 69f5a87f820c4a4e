/*
 * Maps a row of the manager_user_cert table, which pairs a manager certificate id with a manager
 * account id and carries creation and modification stamps. Both links are plain numbers with no
 * uniqueness or foreign key declared here. The same pair can therefore be stored twice, and one
 * certificate can be linked to several accounts or one account to several certificates. With only
 * the implicit constructor, every field is filled through setters.
 */
package com.ralvalor.pki.models;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("manager_user_cert")
@Comment("管理员证书映射表")
public class ManagerUserCertDO implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id //主键
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * Holds a ManagerCertDO.getId() value; no constraint here guarantees that the row exists.
     */
    @Column("manager_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("管理员类证书id")
    private Long managerCertId;

    @Column("manager_user_id")
    @ColDefine(type = ColType.INT)
    @Comment("管理员表ID")
    private Long managerUserId;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     * Nothing in this class refreshes this field; a caller must set it whenever the pairing
     * changes.
     */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("更新时间")
    private Date gmtModified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getManagerCertId() {
        return managerCertId;
    }

    public void setManagerCertId(Long managerCertId) {
        this.managerCertId = managerCertId;
    }

    public Long getManagerUserId() {
        return managerUserId;
    }

    public void setManagerUserId(Long managerUserId) {
        this.managerUserId = managerUserId;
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
