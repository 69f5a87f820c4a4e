/*
 * Maps one row of the ra table, a registration authority with its name, IP address, base DN and
 * timestamps, through Nutz annotations. RAmanagerDao inserts, updates, fetches and lists these
 * rows, and it counts rows on name, ip and base_dn to detect duplicates.
 */
package com.ralvalor.pki.ca.certmanager.dao.models.ra;

import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * RA实体类
 */

@Table("ra")
public class TRA{

	@Id
	@Comment("主键、自增")
	private Long id;

	/**
	 * Width evaluates to 128 characters, and the column is not null, as are ip and base_dn.
	 */
	@Column
	@Comment("名称")
	@ColDefine(type=ColType.VARCHAR, width=64*2, notNull=true)
	private String name;

	/**
	 * Width evaluates to 39*2+1 = 79 characters.
	 */
	@Column
	@Comment("IP地址")
	@ColDefine(type=ColType.VARCHAR, width=39*2+1, notNull=true)
	private String ip;

	/**
	 * The Java field name differs from the column name, so raw SQL in RAmanagerDao has to use
	 * base_dn.
	 */
	@Column("base_dn")
	@Comment("RA的BaseDN")
	@ColDefine(type=ColType.VARCHAR, width=256, notNull=true)
	private String raBaseDn;

	/**
	 * Stored in the note column even though the Java field is named desc.
	 */
	@Column("note")
	@Comment("备注")
	private String desc;

	/**
	 * The column name comes from the field name, which lets getRAlistsByName order by gmt_create;
	 * updateRA sets this field to null so that an update keeps the stored value.
	 */
	@Column
	@Comment("创建时间")
	private Date gmt_create;

	@Column
	@Comment("修改时间")
	private Date gmt_modified;

	public long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getRaBaseDn() {
		return raBaseDn;
	}

	public void setRaBaseDn(String raBaseDn) {
		this.raBaseDn = raBaseDn;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Date getGmt_create() {
		return gmt_create;
	}

	public void setGmt_create(Date gmt_create) {
		this.gmt_create = gmt_create;
	}

	public Date getGmt_modified() {
		return gmt_modified;
	}

	public void setGmt_modified(Date gmt_modified) {
		this.gmt_modified = gmt_modified;
	}

}
