/*
 * Nutz entity for one CRL template row. It gathers the settings a CRL is produced with: issuer DN,
 * signature algorithm code, a shard size, the publish period, the query method and a
 * linked/unlinked status. It has no behaviour of its own, and the DAO layer fills and persists the
 * fields through the annotations. CrlDO, DeltaCrlDO and CrlTemplateExtensionDO each carry a
 * crlTempId field of the same Long type as this key.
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

@Table("crl_template")
@Comment("CRL模板表")
public class CrlTemplateDO implements Serializable {

	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;

	@Column("crl_temp_name")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("CRL模板名称")
	private String crlTempName;

	@Column("issuer_dn")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("CRL签名者")
	private String issuerDn;

	@Column("crl_max_cert_number")
	@ColDefine(type = ColType.INT)
	@Comment("CRL分片大小")
	private Long crlMaxCertNumber;

	/**
	 * The unit is minutes, so 1440 gives one publication a day and 60 gives one an hour. Because
	 * it is an Integer, a missing value reads as null and must be checked before any arithmetic.
	 */
	@Column("crl_period")
	@ColDefine(type = ColType.INT)
	@Comment("CRL发布周期 单位：分钟")
	private Integer crlPeriod;

	@Column("drl_period")
	@ColDefine(type = ColType.INT)
	@Comment("DRL分片大小")
	private Integer drlPeriod;

	/**
	 * Only the code string is kept here. This class neither resolves it to a real signature
	 * algorithm nor validates it.
	 */
	@Column("crl_sign_alg")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("CRL签名算法，对应dic表code字段")
	private String crlSignAlg;

	/**
	 * The column comment gives meaning only to 1 and 2, but the field accepts any Integer or null.
	 * Readers must cope with other values.
	 */
	@Column("query_type")
	@ColDefine(type = ColType.INT)
	@Comment("CRL查询方式   1-LDAP查询  2-HTTP查询")
	private Integer queryType;

	/**
	 * This follows the same pattern as queryType: 0 or 1 by the column comment, with nothing in
	 * the setter enforcing that range.
	 */
	@Column("crl_status")
	@ColDefine(type = ColType.INT)
	@Comment("CRL模板状态   0-未关联  1-已关联")
	private Integer crlStatus;

	@Column("crl_temp_desc")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("CRL模板描述")
	private String crlTempDesc;

	/**
	 * This is a stored counter, not a computed one. The class counts nothing, so the value is
	 * accurate only as long as whatever updates the row keeps it in step.
	 */
	@Column("cert_count")
	@ColDefine(type = ColType.INT)
	@Comment("该CRL模板下签发的证书数量统计")
	private Integer certCount;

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

	public String getCrlTempName() {
		return crlTempName;
	}

	public void setCrlTempName(String crlTempName) {
		this.crlTempName = crlTempName;
	}

	public String getIssuerDn() {
		return issuerDn;
	}

	public void setIssuerDn(String issuerDn) {
		this.issuerDn = issuerDn;
	}

	public Long getCrlMaxCertNumber() {
		return crlMaxCertNumber;
	}

	public void setCrlMaxCertNumber(Long crlMaxCertNumber) {
		this.crlMaxCertNumber = crlMaxCertNumber;
	}

	public Integer getCrlPeriod() {
		return crlPeriod;
	}

	public void setCrlPeriod(Integer crlPeriod) {
		this.crlPeriod = crlPeriod;
	}

	public Integer getDrlPeriod() {
		return drlPeriod;
	}

	public void setDrlPeriod(Integer drlPeriod) {
		this.drlPeriod = drlPeriod;
	}

	public String getCrlSignAlg() {
		return crlSignAlg;
	}

	public void setCrlSignAlg(String crlSignAlg) {
		this.crlSignAlg = crlSignAlg;
	}

	public Integer getQueryType() {
		return queryType;
	}

	public void setQueryType(Integer queryType) {
		this.queryType = queryType;
	}

	public Integer getCrlStatus() {
		return crlStatus;
	}

	public void setCrlStatus(Integer crlStatus) {
		this.crlStatus = crlStatus;
	}

	public String getCrlTempDesc() {
		return crlTempDesc;
	}

	public void setCrlTempDesc(String crlTempDesc) {
		this.crlTempDesc = crlTempDesc;
	}

	public Integer getCertCount() {
		return certCount;
	}

	public void setCertCount(Integer certCount) {
		this.certCount = certCount;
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
}
