/*
 * Maps one row of the template_customize_extension table, which links a certificate template to a
 * custom extension item and stores how that extension is used under that template. Nutz reads the
 * field annotations to persist the row; the class adds only accessors and a toString that lists
 * every mapped field.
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
* 模板和自定义扩展项关系表
*/
@Table("template_customize_extension")
@Comment("模板和自定义扩展项关系表")
public class TemplateCustomizeExtensionDO implements Serializable {
	
	/**
	 * Fixed serialization version so serialized instances stay compatible while this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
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
	public Long getCustomizeExtenId() {
		return customizeExtenId;
	}
	public void setCustomizeExtenId(Long customizeExtenId) {
		this.customizeExtenId = customizeExtenId;
	}
	/**
	 * Uses 0 for non-critical and 1 for critical, per the column comment.
	 */
	public Integer getIsCritical() {
		return isCritical;
	}
	public void setIsCritical(Integer isCritical) {
		this.isCritical = isCritical;
	}
	
	/**
	 * Uses 0 and 1: 1 means the client fills in the value.
	 */
	public Integer getIsClient() {
		return isClient;
	}
	public void setIsClient(Integer isClient) {
		this.isClient = isClient;
	}
	/**
	 * Uses 0 and 1: 1 means the value is required.
	 */
	public Integer getIsRequest() {
		return isRequest;
	}
	public void setIsRequest(Integer isRequest) {
		this.isRequest = isRequest;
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
	public Date getGmtModified() {
		return gmtModified;
	}
	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}
	/**
	 * 主键
	 */
	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;
	
	/**
	 * References the template table's id; together with customizeExtenId this forms the link the
	 * row records.
	 */
	@Column("template_id")
	@ColDefine(type=ColType.INT)
	@Comment("template模板表Id")
	private Long templateId;
	
	/**
	 * References the custom extension table's id.
	 */
	@Column("customize_exten_id")
	@ColDefine(type=ColType.INT)
	@Comment("customize_exten自定义扩展项表Id")
	private Long customizeExtenId;
	
	@Column("is_critical")
	@ColDefine(type=ColType.INT)
	@Comment("是否关键  0-非关键  1-关键")
	private Integer isCritical;
	
	@Column("is_client")
	@ColDefine(type=ColType.INT)
	@Comment("是否客户端填写  0-非  1-是")
	private Integer isClient;
	
	@Column("is_request")
	@ColDefine(type=ColType.INT)
	@Comment("是否必填  0-非  1-是")
	private Integer isRequest;
	
	/**
	 * The extension's value as text.
	 */
	@Column("value")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("自定义扩展项值")
	private String value;
	
	@Column("gmt_create")
	@ColDefine(type=ColType.DATETIME)
	@Comment("创建时间")
	private Date gmtCreate;
	
	@Column("gmt_modified")
	@ColDefine(type=ColType.DATETIME)
	@Comment("修改时间")
	private Date gmtModified;

	/**
	 * Builds a one-line summary listing all nine mapped fields in declaration order.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TemplateCustomizeExtensionDO{");
		sb.append("id=").append(id);
		sb.append(", templateId=").append(templateId);
		sb.append(", customizeExtenId=").append(customizeExtenId);
		sb.append(", isCritical=").append(isCritical);
		sb.append(", isClient=").append(isClient);
		sb.append(", isRequest=").append(isRequest);
		// Only value is wrapped in single quotes, so an empty string reads as '' and a null reads
		// as 'null'.
		sb.append(", value='").append(value).append('\'');
		sb.append(", gmtCreate=").append(gmtCreate);
		sb.append(", gmtModified=").append(gmtModified);
		sb.append('}');
		return sb.toString();
	}
}
