/*
 * Maps one row of ra_cert, a link between an RA (raId) and a certificate (certId), so one RA can
 * own many certificate rows. Nutz Dao persists it through the annotations, and the accessors copy
 * values in and out with no checks.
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
 * RA证书表
 * </p>
 */
@Table("ra_cert")
@Comment("RA证书表")
public class RaCertDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Auto-increment key that the database fills in on insert.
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
     * Only the certificate's id is stored, not its content, so reading the certificate takes a
     * second lookup by this id.
     */
    @Column("cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("证书ID")
    private Long certId;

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

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public Long getCertId() {
        return this.certId;
    }

    /**
     * Stores the Date that is passed in, not a copy of it.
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
