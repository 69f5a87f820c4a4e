/*
 * Maps one row of the cert table through Nutz Dao annotations, with one private field per column
 * and plain setters and getters around them. As in the archive entity, @Id uses auto = false, so
 * callers assign id before an insert. The nested CertTypeEnum names the three codes stored in the
 * type column. Besides the certificate columns it shares with ArchiveCertDO, it carries crlTempId,
 * which links a certificate to a CRL template, and segmentNo, a text segment number.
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
 * Binds the class to the cert table. Each field's column name is declared separately on that
 * field.
 */
@Table("cert")
@Comment("证书信息表")
public class CertDO implements Serializable {
	/**
	 * Fixed at 1, so serialized forms stay compatible across field changes, and missing fields
	 * deserialize as null.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * id:主键
	 */
	@Id(auto = false)
	@Column("id")
	@Comment("主键、自增")
	private Long id;
	
	/**
	 * caCertId:CA证书id
	 */
	@Column("ca_cert_id")
	@ColDefine(type = ColType.INT)
	@Comment("CA证书ID")
	private Long caCertId;
	
	/**
	 * sn:证书序列号
	 */
	@Column("sn")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("证书序列号")
	private String sn;
	
	/**
	 * subject:证书主体
	 */
	@Column("subject")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("证书主体")
	private String subject;
	
	/**
	 * issuer:签发者主体
	 */
	@Column("issuer")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("签发者主体")
	private String issuer;
	
	/**
	 * publicKeyAlg:公钥算法
	 */
	@Column("public_key_alg")
	@ColDefine(type = ColType.INT)
	@Comment("公钥算法，1-RSA；2-SM2")
	private Integer publicKeyAlg;
	
	/**
	 * privateKeySize:私钥长度
	 */
	@Column("private_key_size")
	@ColDefine(type = ColType.INT)
	@Comment("私钥长度")
	private Integer privateKeySize;
	
	/**
	 * notBeforeTime:生效时间
	 */
	@Column("not_before_time")
	@ColDefine(type = ColType.DATETIME)
	@Comment("生效时间")
	private Date notBeforeTime;
	
	/**
	 * notAfterTime:证书失效时间
	 */
	@Column("not_after_time")
	@ColDefine(type = ColType.DATETIME)
	@Comment("失效时间")
	private Date notAfterTime;
	
	/**
	 * signAlg:签名算法
	 */
	@Column("sign_alg")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("签名算法，对应字典表code字段")
	private String signAlg;
	
	/**
	 * type:证书类型
	 */
	@Column("type")
	@ColDefine(type = ColType.INT)
	@Comment("证书类型，1-单证书；2-签名证书；3-加密证书")
	private Integer type;
	
	/**
	 * status:证书状态
	 */
	@Column("status")
	@ColDefine(type = ColType.INT)
	@Comment("证书状态，1-正常；2-冻结")
	private Integer status;
	
	/**
	 * templateId:模板id
	 */
	@Column("template_id")
	@ColDefine(type = ColType.INT)
	@Comment("证书模板ID")
	private Long templateId;
	
	/**
	 * pairCertId:配对证书id
	 */
	@Column("pair_cert_id")
	@ColDefine(type = ColType.INT)
	@Comment("配对证书id")
	private Long pairCertId;
	
	/**
	 * pairCertSn:配对证书sn
	 */
	@Column("pair_cert_sn")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("配对证书sn")
	private String pairCertSn;
	
	/**
	 * confirmationStatus:证书确认状态，1-未确认；2-已确认
	 */
	@Column("confirmation_status")
	@ColDefine(type = ColType.INT)
	@Comment("证书确认状态，1-未确认；2-已确认")
	private Integer confirmationStatus;
	
	/**
	 * oldCertId:原证书ID.
	 */
	@Column("old_cert_id")
	@ColDefine(type = ColType.INT)
	@Comment("原证书ID")
	private Long    oldCertId;
	
	/**
	 * keyNotBeforeTime:密钥生效时间.
	 */
	@Column("key_not_before_time")
	@ColDefine(type = ColType.DATETIME)
	@Comment("密钥生效时间")
	private Date    keyNotBeforeTime;
	
	/**
	 * keyNotAfterTime:密钥失效时间.
	 */
	@Column("key_not_after_time")
	@ColDefine(type = ColType.DATETIME)
	@Comment("密钥失效时间")
	private Date    keyNotAfterTime;
	/**
	 * revokeReason:证书撤销原因.
	 */
	@Column("revoke_reason")
	@ColDefine(type = ColType.INT)
	@Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；" +
			"4-证书被更换；5-不再需要证书；6-冻结；8-解冻；9-权限被收回；10-属性中心出现安全问题")
	private Integer revokeReason;
	
	/**
	 * revokeNote:证书撤销说明.
	 */
	@Column("revoke_note")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("撤销说明")
	private String     revokeNote;
	
	/**
	 * crlTempId:证书关联CRL模板id
	 */
	@Column("crl_temp_id")
	@ColDefine(type = ColType.INT)
	@Comment("证书关联CRL模板id")
	private Long       crlTempId;
	
	/**
	 * segmentNo:证书分片号
	 */
	@Column("segment_no")
	@ColDefine(type = ColType.VARCHAR)
	@Comment("证书分片号")
	private String       segmentNo;
	
	/**
	 * gmtCreate:创建时间.
	 */
	@Column("gmt_create")
	@ColDefine(type = ColType.DATETIME)
	@Comment("创建时间")
	private Date     gmtCreate;
	
	/**
	 * gmtModified:修改时间.
	 */
	@Column("gmt_modified")
	@ColDefine(type = ColType.DATETIME)
	@Comment("修改时间")
	private Date     gmtModified;

	/**
	 * 证书冻结次数
	 */
	@Column("frozen_num")
	@ColDefine(type = ColType.INT)
	@Comment("证书冻结次数，0-未冻结过；x-冻结过，次数为x")
	private Integer frozenNum;
	
	/**
	 * Must be given a unique value before an insert, because the Dao does not generate this key.
	 */
	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getId() {
		return id;
	}
	
	/**
	 * Id of the issuing CA certificate, in the ca_cert_id column.
	 */
	public void setCaCertId(Long caCertId) {
		this.caCertId = caCertId;
	}
	
	public Long getCaCertId() {
		return caCertId;
	}
	
	public void setSn(String sn) {
		this.sn = sn;
	}
	
	public String getSn() {
		return sn;
	}
	
	/**
	 * Subject DN stored as plain text. Nothing here parses or normalizes it.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	
	public String getIssuer() {
		return issuer;
	}
	
	/**
	 * 1 for RSA, 2 for SM2, as listed in the column comment.
	 */
	public void setPublicKeyAlg(Integer publicKeyAlg) {
		this.publicKeyAlg = publicKeyAlg;
	}
	
	public Integer getPublicKeyAlg() {
		return publicKeyAlg;
	}
	
	public void setPrivateKeySize(Integer privateKeySize) {
		this.privateKeySize = privateKeySize;
	}
	
	public Integer getPrivateKeySize() {
		return privateKeySize;
	}
	
	/**
	 * Keeps the caller's Date reference, so later changes to that Date alter this entity too.
	 */
	public void setNotBeforeTime(Date notBeforeTime) {
		this.notBeforeTime = notBeforeTime;
	}
	
	public Date getNotBeforeTime() {
		return notBeforeTime;
	}
	
	public void setNotAfterTime(Date notAfterTime) {
		this.notAfterTime = notAfterTime;
	}
	
	/**
	 * Returns the stored Date itself rather than a copy, so the caller can change it in place.
	 */
	public Date getNotAfterTime() {
		return notAfterTime;
	}
	
	public void setSignAlg(String signAlg) {
		this.signAlg = signAlg;
	}
	
	public String getSignAlg() {
		return signAlg;
	}
	
	/**
	 * Expects 1, 2 or 3. Passing CertTypeEnum.SIGN.value autoboxes it to the Integer 2.
	 */
	public void setType(Integer type) {
		this.type = type;
	}
	
	public Integer getType() {
		return type;
	}
	
	/**
	 * 1 normal, 2 frozen. The archive table's status adds 3 for revoked.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public Integer getStatus() {
		return status;
	}
	
	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}
	
	public Long getTemplateId() {
		return templateId;
	}
	
	/**
	 * Links to the other certificate of a signing and encryption pair. getPairCertSn holds the
	 * same link by serial number.
	 */
	public void setPairCertId(Long pairCertId) {
		this.pairCertId = pairCertId;
	}
	
	public Long getPairCertId() {
		return pairCertId;
	}
	
	/**
	 * 1 unconfirmed, 2 confirmed.
	 */
	public void setConfirmationStatus(Integer confirmationStatus) {
		this.confirmationStatus = confirmationStatus;
	}
	
	public Integer getConfirmationStatus() {
		return confirmationStatus;
	}
	
	/**
	 * Id of the earlier certificate record this one refers back to.
	 */
	public void setOldCertId(Long oldCertId) {
		this.oldCertId = oldCertId;
	}
	
	public Long getOldCertId() {
		return oldCertId;
	}
	
	/**
	 * Start of the key's validity, tracked separately from notBeforeTime.
	 */
	public void setKeyNotBeforeTime(Date keyNotBeforeTime) {
		this.keyNotBeforeTime = keyNotBeforeTime;
	}
	
	public Date getKeyNotBeforeTime() {
		return keyNotBeforeTime;
	}
	
	public void setKeyNotAfterTime(Date keyNotAfterTime) {
		this.keyNotAfterTime = keyNotAfterTime;
	}
	
	public Date getKeyNotAfterTime() {
		return keyNotAfterTime;
	}
	
	/**
	 * Reason code whose meanings are listed in the column comment. Unboxing it throws when it is
	 * unset.
	 */
	public void setRevokeReason(Integer revokeReason) {
		this.revokeReason = revokeReason;
	}
	
	public Integer getRevokeReason() {
		return revokeReason;
	}
	
	public void setRevokeNote(String revokeNote) {
		this.revokeNote = revokeNote;
	}
	
	public String getRevokeNote() {
		return revokeNote;
	}
	
	/**   
	 * 获取crlTempId.  
	 *
	 * @return  crlTempId
	 */
	public Long getCrlTempId() {
		// Id of the CRL template this certificate is tied to.
		return crlTempId;
	}
	
	/**   
	 * 设置crlTempId. 
	 *  
	 * @param crlTempId crlTempId
	 */
	public void setCrlTempId(Long crlTempId) {
		this.crlTempId = crlTempId;
	}
	
	/**
	 * 获取segmentNo.
	 *
	 * @return segmentNo
	 */
	public String getSegmentNo() {
		// Stored as VARCHAR, so values compare as text: "10" orders before "9".
		return segmentNo;
	}
	
	/**
	 * 设置segmentNo.
	 *
	 * @param segmentNo
	 *            segmentNo
	 */
	public void setSegmentNo(String segmentNo) {
		this.segmentNo = segmentNo;
	}
	
	/**
	 * Audit time. Nothing in this class sets it automatically.
	 */
	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
	
	public Date getGmtCreate() {
		return gmtCreate;
	}
	
	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}
	
	public Date getGmtModified() {
		return gmtModified;
	}
	
	/**
	 * Serial number of the paired certificate, alongside pairCertId.
	 */
	public String getPairCertSn() {
		return pairCertSn;
	}
	
	public void setPairCertSn(String pairCertSn) {
		this.pairCertSn = pairCertSn;
	}
	
	/**
	 * 证书类型，1-单证书 2-签名证书，3-加密证书
	 */
	public enum CertTypeEnum {

		/**
		 * 单证书
		 */
		SINGLE(1),

		/**
		 * 签名证书
		 */
		SIGN(2),

		/**
		 * 加密证书
		 */
		ENC(3),
		/**
		 * The semicolon ends the constant list before the field and constructor, so new codes go
		 * above it.
		 */
		;

		/**
		 * Holds the code stored in the type column. A row's type is matched by comparison, for
		 * example CertTypeEnum.ENC.value == getType() is true for a type of 3, and throws
		 * NullPointerException when type is null.
		 */
		public int value;

		/**
		 * Enum constructors are implicitly private, so only the three constants above exist.
		 */
		CertTypeEnum(int value) {
			this.value = value;
		}
	}

	/**
	 * Number of times the certificate has been frozen: 0 means never, and 2 means twice.
	 */
	public Integer getFrozenNum() {
		return frozenNum;
	}

	public void setFrozenNum(Integer frozenNum) {
		this.frozenNum = frozenNum;
	}
}
