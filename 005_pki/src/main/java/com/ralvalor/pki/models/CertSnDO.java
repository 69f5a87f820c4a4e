/*
 * Maps a row of the cert_sn table through Nutz DAO entity annotations. The row holds nothing but
 * its key and a creation timestamp, so the only thing a new row yields is the key value it ends up
 * with.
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

@Table("cert_sn")
@Comment("证书序列号")
public class CertSnDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Neither constructor sets this, so a freshly built object has a null id until setId or the
     * persistence layer supplies one.
     */
    @Id //主键
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    public CertSnDO(){}

    /**
     * Keeps the caller's Date reference as is rather than a copy; id is left null.
     */
    public CertSnDO(Date now) {
        this.gmtCreate = now;
    }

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

    @Override
    public String toString() {
        return "CertSnDO{" +
                "id=" + id +
                ", gmtCreate=" + gmtCreate +
                '}';
    }
}
