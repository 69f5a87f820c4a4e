/*
 * Maps a row of the crl_data table that holds CRL content as text, tied to a crl row through crlId
 * and stamped with a creation time. Keeping the content in its own table lets crl rows be read
 * without it. Nothing here makes crlId unique, so several data rows may point at one crl id.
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

@Table("crl_data")
@Comment("crl数据")
public class CrlDataDO implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id //主键
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * This holds the id of a crl row, i.e. a CrlDO.getId() value, and no constraint enforces that.
     */
    @Column("crl_id")
    @ColDefine(type = ColType.INT)
    @Comment("CRL表id")
    private Long crlId;

    @Column("data")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("CRL内容")
    private String data;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    public CrlDataDO() {
    }

    /**
     * Fills every column except id, which stays null until assigned.
     */
    public CrlDataDO(Long crlId, String data, Date gmtCreate) {
        this.crlId = crlId;
        this.data = data;
        this.gmtCreate = gmtCreate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCrlId() {
        return crlId;
    }

    public void setCrlId(Long crlId) {
        this.crlId = crlId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    @Override
    public String toString() {
        // Prints the whole data string, so logging this object writes the full CRL content.
        return "CrlDataDO{" +
                "id=" + id +
                ", crlId=" + crlId +
                ", data='" + data + '\'' +
                ", gmtCreate=" + gmtCreate +
                '}';
    }
}
