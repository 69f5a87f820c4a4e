/*
 * Maps one row of the delta_crl_data table through Nutz Dao annotations. Each row holds a
 * generated id, the numeric key of the delta CRL it belongs to, the CRL content as a binary Blob,
 * and creation and update times. The getters and setters store and return values with no checks,
 * so nulls pass through unchanged.
 */
package com.ralvalor.pki.ca.certmanager.dao.models;

import java.io.Serializable;
import java.sql.Blob;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/** 
* @Description: 增量撤销列表内容
*/
@Table("delta_crl_data")
@Comment("证书增量撤销列表数据")
public class DeltaCrlDataDO implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;
	
	@Column("delta_crl_id")
    @ColDefine(type= ColType.INT)
	@Comment("增量CRL标识")
	private Long deltaCrlId;
	
	/**
	 * The field keeps the java.sql.Blob handle rather than a byte array, so callers read the bytes
	 * through the Blob's own methods.
	 */
	@Column("data")
    @ColDefine(type= ColType.BINARY)
	@Comment("CRL内容")
	private Blob data;
	
	@Column("gmt_create")
    @ColDefine(type= ColType.DATETIME)
	@Comment("创建时间")
	private Date gmtCreate;
	
	@Column("gmt_modified")
    @ColDefine(type= ColType.DATETIME)
	@Comment("更新时间")
	private Date gmtModified;
	
	
	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setDeltaCrlId(Long deltaCrlId) {
		this.deltaCrlId = deltaCrlId;
	}

	public Long getDeltaCrlId() {
		return this.deltaCrlId;
	}


	public void setData(Blob data) {
		this.data = data;
	}

	public Blob getData() {
		return this.data;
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

}
