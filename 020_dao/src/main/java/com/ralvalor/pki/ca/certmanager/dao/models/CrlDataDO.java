/*
 * Maps one row of the crl_data table, holding the binary content of a certificate revocation list
 * together with the identifier of the CRL it belongs to and its create and modify timestamps.
 * Access is through plain getters and setters with no logic of their own.
 */
package com.ralvalor.pki.ca.certmanager.dao.models;

import java.io.Serializable;
import java.sql.Blob;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 证书吊销列表数据
 *
 */
@Table("crl_data")
@Comment("证书吊销列表数据")
public class CrlDataDO implements Serializable{

    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    @Column("crl_id")
    @ColDefine(type = ColType.INT)
    @Comment("CRL标识")
    private Long crlId;

    /**
     * The content is a java.sql.Blob, which under JDBC stays valid only within the transaction
     * that produced it, so its bytes must be read before that transaction ends.
     */
    @Column("data")
    @ColDefine(type = ColType.BINARY)
    @Comment("CRL内容")
    private Blob data;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("更新时间")
    private Date gmtModified;


    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setCrlId(Long crlId) {
        this.crlId = crlId;
    }

    public Long getCrlId() {
        return this.crlId;
    }

    public void setData(Blob data) {
        this.data = data;
    }

    public Blob getData() {
        return this.data;
    }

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
