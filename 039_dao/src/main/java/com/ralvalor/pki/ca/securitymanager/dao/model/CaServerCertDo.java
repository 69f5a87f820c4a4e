/*
 * Maps one row of the ca_server_cert table for the Nutz DAO: an auto-increment key, a
 * manage_cert_id reference, an is_current flag coded 1 or 2, and creation and modification times.
 * Nutz reads the @Table, @Column and @ColDefine annotations to bind fields to columns and to type
 * those columns when it creates the table, and the @Comment text becomes the table and column
 * comments. The nested enum holds the same 1 and 2 codes as int values, while the field itself
 * stays an Integer, so callers convert with getValue.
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

@Table("ca_server_cert")
@Comment("CA服务器证书")
public class CaServerCertDo implements Serializable {
    /**
     * Explicit version id, so Java serialization does not derive one from the class shape;
     * changing it makes instances serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1L;
    /** 主键、自增. */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;
    /** 服务器签名证书ID. */
    @Column("manage_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("服务器签名证书ID")
    private Long manageCertId;
    /** 是否当前生效，1-是；2-否. */
    @Column("is_current")
    @ColDefine(type = ColType.INT)
    @Comment("是否当前生效，1-是；2-否")
    private Integer isCurrent;
    /** 创建时间. */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;
    /** 修改时间. */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;
    /** 服务器签名证书活跃状态，1-是；2-否. */
    public enum CaServerMasterEnum{
		/**
		 * YES is 1 and NO is 2, the same codes the is_current column comment documents; to test
		 * the flag, compare isCurrent against getValue, for example isCurrent == YES.getValue()
		 * unboxes and matches when isCurrent holds 1.
		 */
		YES(1),NO(2);
    	public  int value;
    	CaServerMasterEnum(int value){
    		this.value = value;
    	}
    	public int getValue() {
    		return value;
    	}
	}
    /**
     * 设置主键、自增.
     *
     * @param id 主键、自增
     */
    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * 返回主键、自增.
     *
     * @return Long 主键、自增
     */
    public Long getId() {
        return id;
    }
    /**
     * 设置服务器签名证书ID.
     *
     * @param manageCertId 服务器签名证书ID
     */
    public void setManageCertId(final Long manageCertId) {
        this.manageCertId = manageCertId;
    }

    /**
     * 返回服务器签名证书ID.
     *
     * @return Long 服务器签名证书ID
     */
    public Long getManageCertId() {
        return manageCertId;
    }
    /**
     * 设置是否当前生效，1-是；2-否.
     *
     * @param isCurrent 是否当前生效，1-是；2-否
     */
    public void setIsCurrent(final Integer isCurrent) {
        this.isCurrent = isCurrent;
    }

    /**
     * 返回是否当前生效，1-是；2-否.
     *
     * @return Integer 是否当前生效，1-是；2-否
     */
    public Integer getIsCurrent() {
        return isCurrent;
    }
    /**
     * 设置创建时间.
     *
     * @param gmtCreate 创建时间
     */
    public void setGmtCreate(final Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * 返回创建时间.
     *
     * @return Date 创建时间
     */
    public Date getGmtCreate() {
        return gmtCreate;
    }
    /**
     * 设置修改时间.
     *
     * @param gmtModified 修改时间
     */
    public void setGmtModified(final Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    /**
     * 返回修改时间.
     *
     * @return Date 修改时间
     */
    public Date getGmtModified() {
        return gmtModified;
    }
}
