/*
 * Nutz entity for one row of customize_extension: a user-defined extension with its own name, OID,
 * encoding type, use status and description, plus audit timestamps. Besides the accessors, it
 * overrides toString to print every field. That text is what appears when an instance is logged or
 * concatenated into a string.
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

@Table("customize_extension")
@Comment("自定义扩展项表")
public class CustomizeExtensionDO implements Serializable{

	/**
	 * Fixed version number for Java serialization. Changing it makes previously serialized
	 * instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;

	@Column("customize_exten_name")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("自定义扩展项名称")
	private String customizeExtenName;

	@Column("customize_exten_oid")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("自定义扩展项OID")
	private String customizeExtenOid;

	/**
	 * This is a bare Integer code, and no list of its allowed values appears in this class. The
	 * same holds for useStatus below.
	 */
	@Column("encode_type")
	@ColDefine(type = ColType.INT)
	@Comment("编码类型")
	private Integer encodeType;

	@Column("use_status")
	@ColDefine(type = ColType.INT)
	@Comment("使用状态")
	private Integer useStatus;

	@Column("customize_exten_desc")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("自定义扩展项描述")
	private String customizeExtenDesc;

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

	public String getCustomizeExtenName() {
		return customizeExtenName;
	}

	public void setCustomizeExtenName(String customizeExtenName) {
		this.customizeExtenName = customizeExtenName;
	}

	public String getCustomizeExtenOid() {
		return customizeExtenOid;
	}

	public void setCustomizeExtenOid(String customizeExtenOid) {
		this.customizeExtenOid = customizeExtenOid;
	}

	public Integer getEncodeType() {
		return encodeType;
	}

	public void setEncodeType(Integer encodeType) {
		this.encodeType = encodeType;
	}

	public Integer getUseStatus() {
		return useStatus;
	}

	public void setUseStatus(Integer useStatus) {
		this.useStatus = useStatus;
	}

	public String getCustomizeExtenDesc() {
		return customizeExtenDesc;
	}

	public void setCustomizeExtenDesc(String customizeExtenDesc) {
		this.customizeExtenDesc = customizeExtenDesc;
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

	/**
	 * Builds the text by plain concatenation, wrapping String fields in single quotes and leaving
	 * the others unquoted. For example, id 7 and name "ext" give CustomizeExtensionDO{id=7,
	 * customizeExtenName='ext', ...}. A null String prints as 'null', and the dates print via
	 * Date.toString in the JVM's default time zone.
	 */
	@Override
	public String toString() {
		return "CustomizeExtensionDO{" +
				"id=" + id +
				", customizeExtenName='" + customizeExtenName + '\'' +
				", customizeExtenOid='" + customizeExtenOid + '\'' +
				", encodeType=" + encodeType +
				", useStatus=" + useStatus +
				", customizeExtenDesc='" + customizeExtenDesc + '\'' +
				", gmtCreate=" + gmtCreate +
				", gmtModified=" + gmtModified +
				'}';
	}
}
