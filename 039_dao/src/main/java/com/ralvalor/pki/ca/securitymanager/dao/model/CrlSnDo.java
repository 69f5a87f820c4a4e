/*
 * Maps the crl_sn table for the Nutz DAO: one auto-increment key and one creation time per row,
 * with a fixed serialization version id.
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

@Table("crl_sn")
@Comment("CA证书SN表")
public class CrlSnDo implements Serializable {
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * Builds a row to insert with only its creation time set; id stays null until the database
     * assigns it.
     */
    public CrlSnDo(Date date) {
        this.gmtCreate = date;
    }

    /**
     * Declared explicitly because the Date constructor removes Java's implicit no-argument one.
     */
    public CrlSnDo(){

    }

}
