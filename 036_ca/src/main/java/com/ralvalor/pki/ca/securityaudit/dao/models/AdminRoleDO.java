/*
 * Maps one row of the admin_role table for the Nutz Dao layer, linking an administrator's signing
 * certificate to a role. The annotations give each column its name, database type and column
 * comment, and the plain accessors copy values in and out with no checks. Each row holds exactly
 * one roleId, so an administrator with several roles needs one row per role, all sharing the same
 * manageCertId.
 */
package com.ralvalor.pki.ca.securityaudit.dao.models;

import java.io.Serializable;
import java.sql.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 描述 : 管理员角色关联表
 **/
@Table("admin_role")
@Comment("管理员角色表")
public class AdminRoleDO implements Serializable {

	/**
	 * 序列ID
	 **/
	private static final long serialVersionUID = 1L;

	// ================================================================================
	@Id
	@Column("id") // 主键、自增
	@Comment("主键、自增")
	private Long id;
	/**
	 * Refers to a ManageCertDO row by its id, and together with roleId forms the link this row
	 * records.
	 */
	@Column("manage_cert_id") // 管理员签名证书ID
	@ColDefine(type = ColType.INT)
	@Comment("管理员签名证书ID")
	private Long manageCertId;
	@Column("role_id") // 角色id
	@ColDefine(type = ColType.INT)
	@Comment("角色id")
	private Long roleId;
    /**
     * Both timestamps use java.sql.Date and are stored and returned exactly as given; nothing in
     * this class fills them in on insert or update.
     */
    @Column("gmt_create") // 创建时间
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;
    @Column("gmt_modified") // 修改时间
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;


	// ================================================================================
	public void setid(Long id) {
		this.id = id;
	}
	public Long getid() {
		return this.id;
	}
	public void setmanageCertId(Long manageCertId) {
		this.manageCertId = manageCertId;
	}
	public Long getmanageCertId() {
		return this.manageCertId;
	}
	public void setroleId(Long roleId) {
		this.roleId = roleId;
	}
	public Long getroleId() {
		return this.roleId;
	}
    public void setgmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getgmtCreate() {
        return this.gmtCreate;
    }

    public void setgmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public Date getgmtModified() {
        return this.gmtModified;
    }

}
