/*
 * Maps one role row to a serializable bean with a name, a note and timestamps. An administrator
 * links to a role through ManagerUserDO.roleId, and a role links to its permissions through
 * RoleFunctionDO rows. Neither link is mapped as a relation here, so both are joined by id value.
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

/**
 * 管理员角色
 */
@Table("role")
@Comment("角色")
public class RoleDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key for nutz, and the value stored in manager_user.role_id and
     * role_function.role_id.
     */
    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * Nothing here makes role names unique, so two roles may share a name and differ only by id.
     */
    @Column("name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("角色名称")
    private String name;

    /**
     * Optional free text.
     */
    @Column("note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("角色说明")
    private String note;

    /**
     * Both timestamps must be set by the saving code; this class gives them no defaults.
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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
