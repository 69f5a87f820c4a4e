/*
 * Maps rows of the role table to objects for the Nutz DAO. Each field is bound to a column by
 * @Column, with its SQL type given by @ColDefine. The table and column texts come from @Comment.
 * Accessors keep the field's first letter lowercase, as in getid and setgmtCreate.
 */
package com.ralvalor.pki.ca.securityaudit.dao.models;

import java.io.Serializable;
import java.sql.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 功能描述 角色表实体类
 *
 */
@Table("role")
@Comment("角色表")
public class RoleDO implements Serializable {
    
    /**
     * Fixed version for Java serialization of role objects.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Numeric primary key; per its column comment the database assigns it by auto-increment.
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;
    
    @Column("name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("名称")
    private String name;
    
    /**
     * Holds codes 1 to 5 as listed in the column comment; the code does not check that the value
     * is in that range.
     */
    @Column("type")
    @ColDefine(type = ColType.INT)
    @Comment("类型，1-超级管理员；2-业务管理员；3-业务操作员;4-审计管理员；5-审计员")
    private Integer type;
    
    @Column("note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("备注")
    private String note;

    /**
     * java.sql.Date is the type used for both DATETIME audit columns.
     */
    @Column("gmt_create")
    @ColDefine(type= ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    @Column("gmt_modified")
    @ColDefine(type= ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;
    
    public void setid(Long id) {
        this.id = id;
    }
    public Long getid() {
        return this.id;
    }

    public void setname(String name) {
        this.name = name;
    }
    public String getname() {
        return this.name;
    }

    public void settype(Integer type) {
        this.type = type;
    }
    public Integer gettype() {
        return this.type;
    }

    public void setnote(String note) {
        this.note = note;
    }
    public String getnote() {
        return this.note;
    }

    public void setgmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
    public Date getgmtCreate() {
        return this.gmtCreate;
    }

    public void setgmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }
    public Date getgmtModified() {
        return this.gmtModified;
    }
}
