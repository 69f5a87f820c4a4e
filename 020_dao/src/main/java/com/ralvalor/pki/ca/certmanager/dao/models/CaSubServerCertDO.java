/*
 * Maps a row of ca_sub_server_cert, which ties a server signing certificate, named by its id in
 * manageCertId, to a device type code. The id is generated by the database on insert. The created
 * and modified dates are plain fields that nothing in this class fills, so whoever saves the row
 * must set them.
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
 * @description: CA子系统下的服务器证书关系表
 */
@Table("ca_sub_server_cert")
@Comment("CA子系统服务器证书")
public class CaSubServerCertDO implements Serializable{
    /**
     * Fixed at 1 so that copies serialized earlier still deserialize.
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
     * 服务器签名证书id
     */
    @Column("manage_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("服务器签名证书ID")
    private Long manageCertId;
    /**
     * 设备类型
     */
    @Column("device_type")
    @ColDefine(type = ColType.INT)
    @Comment("设备类型，1-LDAP；2-OCSP；3-KMS")
    private Integer deviceType;
    /**
     * 创建时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;
    /**
     * 修改时间
     */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    public void setId(Long id){
        this.id = id;
    }

    public Long getId(){
        return this.id;
    }

    public void setManageCertId(Long manageCertId){
        this.manageCertId = manageCertId;
    }

    public Long getManageCertId(){
        return this.manageCertId;
    }

    /**
     * Takes the numeric device code listed in the column comment; because it is an Integer it may
     * be null, so callers unboxing it to int must check for null first.
     */
    public void setDeviceType(Integer deviceType){
        this.deviceType = deviceType;
    }

    public Integer getDeviceType(){
        return this.deviceType;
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
