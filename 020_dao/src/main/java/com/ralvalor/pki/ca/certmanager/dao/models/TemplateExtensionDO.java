/*
 * Maps one row of the template_extension table through Nutz annotations, linking a certificate
 * template to one extension with its critical flag and value. Accessors only store and return
 * fields.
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
 * 证书模板扩展项实体
 *
 */
@Table("template_extension")
@Comment("证书模板扩展项表")
public class TemplateExtensionDO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;
	
	/**
	 * Template ID stored by value; with no relation annotation, rows for a deleted template are
	 * not removed by this class.
	 */
	@Column("template_id")
	@ColDefine(type = ColType.INT)
	@Comment("模板ID")
	private Long templateId;
	
	/**
	 * Refers to an extension definition by ID only; the extension itself is not loaded here.
	 */
	@Column("extension_id")
	@ColDefine(type = ColType.INT)
	@Comment("扩展项ID")
	private Long extensionId;
	
	/**
	 * Uses 1 for critical and 2 for not critical rather than 0 and 1, so a boolean-style test
	 * against 0 would read both codes as true.
	 */
	@Column("is_critical")
	@ColDefine(type = ColType.INT)
	@Comment("是否关键，1-是；2-否")
	private Integer isCritical;
	
	/**
	 * Extension value as text; how it is parsed depends on the extension type named by
	 * extensionId.
	 */
	@Column("value")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("扩展项值")
	private String value;
	
	/**
	 * Creation time only; this table has no modified-time column, and nothing sets this
	 * automatically.
	 */
	@Column("gmt_create")
	@ColDefine(type = ColType.DATETIME)
	@Comment("创建时间")
	private Date gmtCreate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public Long getExtensionId() {
		return extensionId;
	}

	public void setExtensionId(Long extensionId) {
		this.extensionId = extensionId;
	}

	public Integer getIsCritical() {
		return isCritical;
	}

	public void setIsCritical(Integer isCritical) {
		this.isCritical = isCritical;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
}
