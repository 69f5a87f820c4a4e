/*
 * Maps one row of manage_cert_data, which holds a certificate's content as a string together with
 * a creation time. Its key is not generated: because of @Id(auto=false), the caller must set the
 * id before inserting a row.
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
* @Description: 管理实体证书内容表
*/
@Table("manage_cert_data")
@Comment("管理实体证书内容表")
public class ManageCertDataDO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * auto=false means Nutz will not fill this value in, so a row inserted with a null id has no
	 * key supplied.
	 */
	@Id(auto=false)
	@Column("id")
	@Comment("主键")
	private Long id;
	
	/**
	 * The content is held as text in a VARCHAR column, so binary certificate bytes must be
	 * converted to a string form before being set.
	 */
	@Column("data")
    @ColDefine(type=ColType.VARCHAR)
	@Comment("证书内容")
	private String data;
	
	@Column("gmt_create")
    @ColDefine(type= ColType.DATETIME)
	@Comment("创建时间")
	private Date gmtCreate;
	
	
	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}


	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return this.data;
	}


	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Date getGmtCreate() {
		return this.gmtCreate;
	}

}
