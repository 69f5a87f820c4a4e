/*
 * Nutz entity for one delta_crl row. It mirrors CrlDO's columns (CA certificate id, name, serial
 * number, this and next update times, template id and audit timestamps) and adds a crlId column.
 * Like CrlDO, it only holds data, and the DAO moves it in and out of the table through the
 * annotations.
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

@Table("delta_crl")
@Comment("证书增量撤销列表")
public class DeltaCrlDO implements Serializable {

	/**
	 * This carries the same fixed serialization version as CrlDO. The two classes are still
	 * separate types, so matching numbers do not make their serialized forms interchangeable.
	 */
	private static final long serialVersionUID = 1L; 

	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;

	@Column("ca_cert_id")
	@ColDefine(type = ColType.INT)
	@Comment("CA证书ID")
	private Long caCertId;

	/**
	 * This is a plain Long with no Nutz link annotation, so reading a DeltaCrlDO leaves any
	 * related CrlDO unloaded. A caller that needs that row queries by this value.
	 */
	@Column("crl_id")
	@ColDefine(type = ColType.INT)
	@Comment("CRL标识")
	private Long crlId;

	@Column("name")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("名称")
	private String name;

	@Column("sn")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("序列号")
	private String sn;

	/**
	 * As in CrlDO, the Dates are stored and returned by reference without copying. Nothing here
	 * checks that nextUpdateTime falls after thisUpdateTime.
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

	public void setCrlId(Long crlId) {
		this.crlId = crlId;
	}

	public Long getCrlId() {
		return this.crlId;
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
