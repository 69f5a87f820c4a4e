/*
 * Maps one row of the crl table to a Nutz entity. The annotations bind each private field to a
 * column, and Nutz reads and writes those fields when the DAO loads or saves a CrlDO. The class
 * carries no logic. Every value it holds, including the two update times and the audit timestamps,
 * comes either from the caller's setters or from the database row.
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

@Table("crl")
@Comment("证书撤销列表")
public class CrlDO implements Serializable {

	private static final long serialVersionUID = 1L; 

	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;

	@Column("ca_cert_id")
	@ColDefine(type = ColType.INT)
	@Comment("CA证书ID")
	private Long caCertId;

	@Column("name")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("名称")
	private String name;

	@Column("sn")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("序列号")
	private String sn;

	/**
	 * These Date accessors hand over the same object without copying. Mutating a Date returned by
	 * a getter therefore changes this entity's field too.
	 */
	@Column("this_update_time")
	@ColDefine(type = ColType.DATETIME)
	@Comment("本次更新时间")
	private Date thisUpdateTime;

	@Column("next_update_time")
	@ColDefine(type = ColType.DATETIME)
	@Comment("下次更新时间")
	private Date nextUpdateTime;

	@Column("gmt_create")
	@ColDefine(type = ColType.DATETIME)
	@Comment("创建时间")
	private Date gmtCreate;

	@Column("gmt_modified")
	@ColDefine(type = ColType.DATETIME)
	@Comment("更新时间")
	private Date gmtModified;

	/**
	 * This is a plain Long with no Nutz link annotation, so loading a CrlDO does not fetch any
	 * template row. A caller that needs the template looks it up by this value.
	 */
	@Column("crl_temp_id")
	@ColDefine(type = ColType.INT)
	@Comment("crl模板ID")
	private Long crlTempId;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setCaCertId(Long caCertId) {
		this.caCertId = caCertId;
	}

	public Long getCaCertId() {
		return this.caCertId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getSn() {
		return this.sn;
	}

	public void setThisUpdateTime(Date thisUpdateTime) {
		this.thisUpdateTime = thisUpdateTime;
	}

	public Date getThisUpdateTime() {
		return this.thisUpdateTime;
	}

	public void setNextUpdateTime(Date nextUpdateTime) {
		this.nextUpdateTime = nextUpdateTime;
	}

	public Date getNextUpdateTime() {
		return this.nextUpdateTime;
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

	public Long getCrlTempId() {
		return crlTempId;
	}

	public void setCrlTempId(Long crlTempId) {
		this.crlTempId = crlTempId;
	}
}
