/*
 * Maps one row of the arl table to a serializable bean that the Nutz DAO reads and writes through
 * its annotated fields, with column names and SQL types taken from the annotations rather than the
 * Java names. The id key is generated by the database on insert, because a plain @Id in Nutz is
 * auto-increment. The binary data for a record is kept separately, in arl_data rows whose arl_id
 * points back at this id.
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
 * @description: CRL信息记录表
 */
@Table("arl")
@Comment("CA撤销证书列表")
public class ArlDO implements Serializable{
    /**
     * Kept fixed at 1 so that serialized instances stay readable across recompiles; changing it
     * makes copies serialized earlier fail to deserialize.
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
     * CA证书id
     */
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long caCertId;
    /**
     * 名称
     */
    @Column("crl_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("名称")
    private String crlName;
    /**
     * 序列号
     */
    @Column("crl_sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("序列号")
    private String crlSn;
    /**
     * 本次更新时间
     */
    @Column("this_update_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("本次更新时间")
    private Date thisUpdateTime;
    /**
     * 下次更新时间
     */
    @Column("next_update_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("下次更新时间")
    private Date nextUpdateTime;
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

    /**
     * Left null on a new object, because Nutz fills it with the generated key after insert, and
     * update and delete calls then find the row by it.
     */
    public void setId(Long id){
        this.id = id;
    }

    public Long getId(){
        return this.id;
    }

    public void setCaCertId(Long caCertId){
        this.caCertId = caCertId;
    }

    public Long getCaCertId(){
        return this.caCertId;
    }

    public void setCrlName(String crlName){
        this.crlName = crlName;
    }

    public String getCrlName(){
        return this.crlName;
    }

    public void setCrlSn(String crlSn){
        this.crlSn = crlSn;
    }

    public String getCrlSn(){
        return this.crlSn;
    }

    /**
     * Stores the caller's Date object itself rather than a copy, so changing that Date afterwards
     * changes this field too; the same holds for every Date setter in this class.
     */
    public void setThisUpdateTime(Date thisUpdateTime){
        this.thisUpdateTime = thisUpdateTime;
    }

    public Date getThisUpdateTime(){
        return this.thisUpdateTime;
    }

    public void setNextUpdateTime(Date nextUpdateTime){
        this.nextUpdateTime = nextUpdateTime;
    }

    public Date getNextUpdateTime(){
        return this.nextUpdateTime;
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
