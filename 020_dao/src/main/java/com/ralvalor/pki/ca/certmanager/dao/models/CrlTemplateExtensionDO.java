/*
 * Nutz entity for the crl_template_extension table. Each row pairs a template id with an extension
 * id and records, for that pairing, a criticality flag and the extension's value as text. Both ids
 * are plain Long fields without Nutz link annotations, so related template or extension rows are
 * never loaded along with it.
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

@Table("crl_template_extension")
@Comment("证书模板扩展项表")
public class CrlTemplateExtensionDO implements Serializable {

	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;

	@Column("crl_temp_id")
	@ColDefine(type = ColType.INT)
	@Comment("模板ID")
	private Long crlTempId;

	@Column("crl_exten_id")
	@ColDefine(type = ColType.INT)
	@Comment("扩展项ID")
	private Long crlExtenId;

	/**
	 * This is a per-pair flag, 1 or 0 by its column comment, held as an Integer that can be null.
	 * CrlExtensionDO has its own defaultCritical column, and this class does not copy one into the
	 * other.
	 */
	@Column("is_critical")
	@ColDefine(type = ColType.INT)
	@Comment("是否关键，1-是；0-否")
	private Integer isCritical;

	/**
	 * The value is kept as a single VARCHAR string, and this class neither parses nor checks any
	 * structure inside it.
	 */
	@Column("exten_value")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("扩展项值")
	private String extenValue;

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

	public Long getCrlTempId() {
		return crlTempId;
	}

	public void setCrlTempId(Long crlTempId) {
		this.crlTempId = crlTempId;
	}

	public Long getCrlExtenId() {
		return crlExtenId;
	}

	public void setCrlExtenId(Long crlExtenId) {
		this.crlExtenId = crlExtenId;
	}

	public Integer getIsCritical() {
		return isCritical;
	}

	public void setIsCritical(Integer isCritical) {
		this.isCritical = isCritical;
	}

	public String getExtenValue() {
		return extenValue;
	}

	public void setExtenValue(String extenValue) {
		this.extenValue = extenValue;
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
