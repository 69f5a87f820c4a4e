/*
 * Maps one row of the sub_ca table to a Java object via Nutz annotations, holding a sub CA's
 * owning CA, name, organization, contact details, note and timestamps. Accessors only store and
 * return fields with no checks.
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
 * 子CA实体
 *
 */
@Table("sub_ca")
@Comment("子CA信息")
public class SubCaDO implements Serializable {

	/**
	 * Fixed serialization ID, compared when an instance is read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key generated by the database, so it stays null until the row is inserted.
	 */
	@Id
	@Column("id")
	@Comment("主键、自增")
    private Long id;
	
	/**
	 * ID of the owning CA, stored by value with no relation annotation, so nothing here checks
	 * that the CA exists.
	 */
	@Column("ca_id")
	@ColDefine(type = ColType.INT)
	@Comment("所属CA标识")
    private Long caId;
	
	@Column("name")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("名称")
    private String name;
	
	@Column("organization_name")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("机构名称")
    private String organizationName;

	/**
	 * Contact person for the sub CA; stored as free text with no format check.
	 */
	@Column("link_main")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("联系人")
    private String linkMain;
	
	/**
	 * Stored as a string, so no phone format or length check happens in this class.
	 */
	@Column("mobile")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("电话")
    private String mobile;
	
	@Column("email")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("邮箱")
    private String email;
	
	/**
	 * Free-text remark with no length check here; the VARCHAR column width limits what fits.
	 */
	@Column("note")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("备注")
    private String note;

	/**
	 * Not filled by any annotation; whoever builds the object must set both timestamps.
	 */
	@Column("gmt_create")
	@ColDefine(type = ColType.DATETIME)
	@Comment("创建时间")
    private Date gmtCreate;

	@Column("gmt_modified")
	@ColDefine(type = ColType.DATETIME)
	@Comment("修改时间")
    private Date gmtModified;

	/**
	 * Every accessor below copies the value straight through; Date objects are shared, not copied.
	 */
	public void setId(Long id){
		this.id = id;
	}
	public Long getId(){
		return this.id;
	}

	public void setCaId(Long caId){
		this.caId = caId;
	}
	public Long getCaId(){
		return this.caId;
	}

	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return this.name;
	}

	public void setOrganizationName(String organizationName){
		this.organizationName = organizationName;
	}
	public String getOrganizationName(){
		return this.organizationName;
	}

	public void setLinkMain(String linkMain){
		this.linkMain = linkMain;
	}
	public String getLinkMain(){
		return this.linkMain;
	}

	public void setMobile(String mobile){
		this.mobile = mobile;
	}
	public String getMobile(){
		return this.mobile;
	}

	public void setEmail(String email){
		this.email = email;
	}
	public String getEmail(){
		return this.email;
	}

	public void setNote(String note){
		this.note = note;
	}
	public String getNote(){
		return this.note;
	}

	public void setGmtCreate(Date gmtCreate){
		this.gmtCreate = gmtCreate;
	}
	public Date getGmtCreate(){
		return this.gmtCreate;
	}

	public void setGmtModified(Date gmtModified){
		this.gmtModified = gmtModified;
	}
	public Date getGmtModified(){
		return this.gmtModified;
	}    
}
