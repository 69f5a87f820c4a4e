/*
 * Maps the cert_sn table for the Nutz DAO with just an auto-increment key and a creation time, and
 * is Serializable with a fixed version id.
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
 * CA证书SN
 */
@Table("cert_sn")
@Comment("CA证书SN表")
public class CertSnDo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 主键、自增. */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;
    /** 创建时间. */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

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
     * Sets only the creation time, leaving id null so that inserting the object lets the
     * database's auto-increment assign the key.
     */
    public CertSnDo(Date date) {
        this.gmtCreate = date;
    }

    /**
     * Declared explicitly because adding the Date constructor removes Java's implicit no-argument
     * one, which Nutz can use to create instances when reading rows.
     */
    public CertSnDo(){

    }
}
