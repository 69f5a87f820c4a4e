/*
 * Maps a row of cert_data, which holds certificate content as a string together with its creation
 * time. Unlike the other tables here, the key is not generated: @Id(auto = false) makes the caller
 * supply the id.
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
 *
 * @description: 证书内容表
 */
@Table("cert_data")
@Comment("证书内容表")
public class CertDataDO implements Serializable{
    /**
     * Fixed at 1 so that copies serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    @Id(auto = false)
    @Column("id")
    @Comment("主键")
    private Long id;
    /**
     * 证书内容
     */
    @Column("data")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书内容")
    private String data;
    /**
     * 创建时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     * Must be set before insert, since no generated key is assigned; reusing an id that already
     * exists collides with that row.
     */
    public void setId(Long id){
        this.id = id;
    }

    public Long getId(){
        return this.id;
    }

    public void setData(String data){
        this.data = data;
    }

    public String getData(){
        return this.data;
    }

    public void setGmtCreate(Date gmtCreate){
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtCreate(){
        return this.gmtCreate;
    }

}
