/*
 * Maps one row of the cert_data table, holding a certificate's content string and creation time
 * next to the cert row whose id it shares.
 */
package com.ralvalor.pki.models;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Table;

@Table("cert_data")
@Comment("")
public class CertDataDO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(value = "id")
    @Comment("主键，同cert表的ID一致")
    private Long id;

    @Column(value = "data")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书内容")
    private String data;

    @Column(value = "gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;
    
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
    
    public Date getGmtCreate() {
        return this.gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    @Override
    public String toString() {
        // Prints the whole certificate content, so the output grows with the stored data.
        return "CertDataDO{" +
                "id=" + id +
                ", data='" + data + '\'' +
                ", gmtCreate=" + gmtCreate +
                '}';
    }
}
