/*
 * Maps one row of the extension table, which describes one kind of certificate extension. Each row
 * holds a generated id, a display name, the extension's OID as text, a flag for whether a value
 * must be entered when a certificate is issued, and a creation time. The accessors copy values in
 * and out with no validation.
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
* @Description: 证书扩展项
*/
@Table("extension")
@Comment("证书扩展项")
public class ExtensionDO implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;
	
	@Column("name")
    @ColDefine(type=ColType.VARCHAR)
	@Comment("名称")
	private String name;
	
	/**
	 * The OID is kept as plain text, so nothing here parses it or checks its format.
	 */
	@Column("extn_id")
    @ColDefine(type=ColType.VARCHAR)
	@Comment("对象标识OID")
	private String extnId;
	
	/**
	 * The flag uses 1 for yes and 2 for no rather than 0 and 1. Being an Integer wrapper, it can
	 * also be null when unset, so callers should not unbox it blindly.
	 */
	@Column("is_input")
    @ColDefine(type=ColType.INT)
	@Comment("签发证书时扩展项是否需要输入，1-是；2-否")
	private Integer isInput;
	
	@Column("gmt_create")
    @ColDefine(type= ColType.DATETIME)
	@Comment("创建时间")
	private Date gmtCreate;
	
	
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}


	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public String getExtnId() {
		return this.extnId;
	}

	public void setExtnId(String extnId) {
		this.extnId = extnId;
	}


	public Integer getIsInput() {
		return this.isInput;
	}

	public void setIsInput(Integer isInput) {
		this.isInput = isInput;
	}


	public Date getGmtCreate() {
		return this.gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

}
