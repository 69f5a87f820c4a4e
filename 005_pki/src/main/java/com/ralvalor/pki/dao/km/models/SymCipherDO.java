/*
 * Maps one row of the sym_cipher table to a Nutz Dao entity for a symmetric key: key length, key
 * data, a use status and create/modify times. Apart from the id, every field is a String in Java
 * even where @ColDefine declares INT or DATETIME, so values cross the JDBC boundary as text.
 */
package com.ralvalor.pki.dao.km.models;

import java.text.SimpleDateFormat;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("sym_cipher")
@Comment("对称密钥")
public class SymCipherDO {
	/** 序列化和反序列化 **/
	private static final long serialVersionUID = 1L;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Id
	@Column("id")
	@Comment("")
	private Long id;

	/**
	 * Declared INT in the column definition but held as String here.
	 */
	@Column("key_size")
	@ColDefine(type = ColType.INT)
	@Comment("密钥长度")
	private String keySize;

	@Column("key_data")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("密钥数据")
	private String keyData;

	@Column("use_status")
	@ColDefine(type = ColType.INT)
	@Comment("使用状态")
	private String useStatus;

	/**
	 * DATETIME column kept as a String, so callers see whatever text the driver produces, not a
	 * Date.
	 */
	@Column("gmt_modified")
	@ColDefine(type = ColType.DATETIME)
	@Comment("修改时间")
	private String gmtModified;

	@Column("gmt_create")
	@ColDefine(type = ColType.DATETIME)
	@Comment("创建时间")
	private String gmtCreate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getKeySize() {
		return keySize;
	}

	public void setKeySize(String keySize) {
		this.keySize = keySize;
	}

	public String getKeyData() {
		return keyData;
	}

	public void setKeyData(String keyData) {
		this.keyData = keyData;
	}

	public String getUseStatus() {
		return useStatus;
	}

	public void setUseStatus(String useStatus) {
		this.useStatus = useStatus;
	}

	public String getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(String gmtModified) {
		this.gmtModified = gmtModified;
	}

	public String getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(String gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	@Override
	public String toString() {
		// Quotes every field except id with single quotes; a null field prints as null.
		return "SymCipherDao{" +
				"id=" + id +
				", keySize='" + keySize + '\'' +
				", keyData='" + keyData + '\'' +
				", useStatus='" + useStatus + '\'' +
				", gmtModified='" + gmtModified + '\'' +
				", gmtCreate='" + gmtCreate + '\'' +
				'}';
	}


}
