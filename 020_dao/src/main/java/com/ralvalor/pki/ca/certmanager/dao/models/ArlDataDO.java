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
 * @description: CRL数据表
 */
@Table("arl_data")
@Comment("CA撤销列表数据")
public class ArlDataDO implements Serializable{
    /**
     * Fixed at 1; changing it breaks deserialization of copies written earlier.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;
    /**
     * arl表id
     */
    @Column("arl_id")
    @ColDefine(type = ColType.INT)
    @Comment("所属arl标识")
    private Long arlId;
    /**
     * 二进制数据
     */
    @Column("data")
    @ColDefine(type = ColType.BINARY)
    @Comment("二进制数据")
    private Blob data;
    /**
     * 创建时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;
    /**
     * 更新时间
     */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("更新时间")
    private Date gmtModified;

    public void setId(Long id){
        this.id = id;
    }

    public Long getId(){
        return this.id;
    }

    /**
     * Expects the id of an arl row that has already been inserted, so that row must be saved first
     * to have an id to set here.
     */
    public void setArlId(Long arlId){
        this.arlId = arlId;
    }

    public Long getArlId(){
        return this.arlId;
    }

    public void setData(Blob data){
        this.data = data;
    }

    public Blob getData(){
        return this.data;
    }

    public void setGmtCreate(Date gmtCreate){
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtCreate(){
        return this.gmtCreate;
    }

    public void setGmtModified(Date gmtModified){
        this.gmtModified = gmtModified;
    }

    public Date getGmtModified(){
        return this.gmtModified;
    }

}
