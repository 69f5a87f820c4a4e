/*
 * Nutz entity for one row of the crl_extension table: a catalogue entry pairing a name with an OID
 * string, plus an integer flag and audit timestamps. Values move between object and row only
 * through the annotations and the plain accessors below.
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

@Table("crl_extension")
@Comment("crl证书扩展项")
public class CrlExtensionDO implements Serializable {

	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;

	@Column("exten_name")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("名称")
	private String extenName;

	/**
	 * This is stored as free text, and nothing in this class checks that it is a well-formed
	 * dotted OID.
	 */
	@Column("exten_oid")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("对象标识OID")
	private String extenOid;

	/**
	 * The 1/0 flag is held as an Integer, so a null means the column was empty rather than 0.
	 * Comparing it with an int via == unboxes it and throws NullPointerException when it is null.
	 */
	@Column("default_critical")
	@ColDefine(type = ColType.INT)
	@Comment("签发证书时扩展项是否需要输入，1-是；0-否")
	private Integer defaultCritical;

	@Column("gmt_create")
	@ColDefine(type = ColType.DATETIME)
	@Comment("创建时间")
	private Date gmtCreate;

	@Column("gmt_modified")
	@ColDefine(type = ColType.DATETIME)
	@Comment("修改时间")
	private Date gmtModified;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getExtenName() {
		return extenName;
	}

	public void setExtenName(String extenName) {
		this.extenName = extenName;
	}

	public String getExtenOid() {
		return extenOid;
	}

	public void setExtenOid(String extenOid) {
		this.extenOid = extenOid;
	}

	public Integer getDefaultCritical() {
		return defaultCritical;
	}

	public void setDefaultCritical(Integer defaultCritical) {
		this.defaultCritical = defaultCritical;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Date getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}
}
