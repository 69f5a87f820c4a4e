/*
 * Maps one row of the revoked_cert table through Nutz entity annotations, recording a revoked
 * certificate's serial, subject, issuer, key algorithm, validity window, revocation reason and
 * key-revocation state. It holds no logic: Nutz reads the field annotations to build SQL, and
 * callers fill or read the row through the public setters and getters. The two nested enums supply
 * the integer codes for the isRevokeKey and keyRevokedStatus columns, and the two enums use
 * opposite numbering.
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
* 撤销证书信息表
*/
@Table("revoked_cert")
@Comment("撤销证书信息表")
public class RevokedCertDO implements Serializable {

	/**
	 * Fixed serialization version, so instances serialized by one build still deserialize after
	 * fields are added, as long as this stays 1.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Codes for isRevokeKey: YES_REGOKE_KEY.value is 1 and NO_REVOKE_KEY.value is 2, matching the
	 * column's "1-是；2-否".
	 */
	public enum IS_REVOKE_KEY{
		YES_REGOKE_KEY(1),				//是
		NO_REVOKE_KEY(2);				//否
		
		/**
		 * Public and mutable, so any caller can reassign it, which changes the code every later
		 * caller reads for that constant.
		 */
		public int value;
		IS_REVOKE_KEY(int value){
			this.value = value;
		}
	}

	/**
	 * Codes for keyRevokedStatus with the reverse numbering: YES_KEY_REGOKE.value is 2 and
	 * NO_KEY_REVOKE.value is 1, matching "1-未撤销；2-已撤销". Using IS_REVOKE_KEY here would store 1 and
	 * read back as "not revoked".
	 */
	public enum KEY_REVOKE_STATUS{
		YES_KEY_REGOKE(2),              //是
		NO_KEY_REVOKE(1);               //否

		/**
		 * Public and mutable like IS_REVOKE_KEY.value; the stored column value is whatever this
		 * field holds when the caller reads it.
		 */
		public int value;
		KEY_REVOKE_STATUS(int value){
			this.value = value;
		}
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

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

	public void setBeforeTime(Date beforeTime) {
		this.beforeTime = beforeTime;
	}

	public Date getBeforeTime() {
		return beforeTime;
	}

	public void setAfterTime(Date afterTime) {
		this.afterTime = afterTime;
	}

	public Date getAfterTime() {
		return afterTime;
	}

	public void setSignAlg(String signAlg) {
		this.signAlg = signAlg;
	}

	public String getSignAlg() {
		return signAlg;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}

	/**
	 * Expects an IS_REVOKE_KEY value (1 or 2); nothing here checks the range, so any Integer,
	 * including null, is stored as given.
	 */
	public void setIsRevokeKey(Integer isRevokeKey) {
		this.isRevokeKey = isRevokeKey;
	}

	public Integer getIsRevokeKey() {
		return isRevokeKey;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setPairCertId(Long pairCertId) {
		this.pairCertId = pairCertId;
	}

	public Long getPairCertId() {
		return pairCertId;
	}

	public void setOldCertId(Long oldCertId) {
		this.oldCertId = oldCertId;
	}

	public Long getOldCertId() {
		return oldCertId;
	}

	/**
	 * Expects a KEY_REVOKE_STATUS value, where 2 means revoked, not 1 as in isRevokeKey.
	 */
	public void setKeyRevokedStatus(Integer keyRevokedStatus) {
		this.keyRevokedStatus = keyRevokedStatus;
	}

	public Integer getKeyRevokedStatus() {
		return keyRevokedStatus;
	}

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
	 * Takes the numeric reason code listed on the revoke_reason column; no range check is made
	 * here.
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
	 * id
	 */
	@Id(auto=false)
	@Column("id")
	@Comment("主键、自增")
	private Long id;
	
	/**
	 * ca_cert表id
	 */
	@Column("ca_cert_id")
	@ColDefine(type=ColType.INT)
	@Comment("CA证书ID")
	private Long caCertId;
	
	/**
	 * 证书序列号
	 */
	@Column("sn")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("证书序列号")
	private String sn;
	
	/**
	 * 证书主体
	 */
	@Column("subject")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("证书主体")
	private String subject;
	
	/**
	 * 签发者主体
	 */
	@Column("issuer")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("签发者主体")
	private String issuer;
	
	/**
	 * 公钥算法，1-RSA；2-SM2
	 */
	@Column("public_key_alg")
	@ColDefine(type=ColType.INT)
	@Comment("公钥算法，1-RSA；2-SM2")
	private Integer publicKeyAlg;
	
	/**
	 * 密钥长度
	 */
	 @Column("private_key_size")
	 @ColDefine(type=ColType.INT)
	 @Comment("私钥长度")
	 private Integer privateKeySize;
	
	/**
	 * 证书生效时间
	 */
	@Column("before_time")
	@ColDefine(type=ColType.DATETIME)
	@Comment("生效时间")
	private Date beforeTime;
	
	/**
	 * 证书失效时间
	 */
	 @Column("after_time")
	 @ColDefine(type=ColType.DATETIME)
	 @Comment("失效时间")
	 private Date afterTime;
	/**
	 * 签名算法，对应字典表code字段
	 */
	 @Column("sign_alg")
	 @ColDefine(type=ColType.VARCHAR)
	 @Comment("签名算法，对应字典表code字段")
	 private String signAlg;
	
	/**
	 * 证书类型，1-单证书；2-签名证书；3-加密证书
	 */
	 @Column("type")
	 @ColDefine(type=ColType.INT)
	 @Comment("证书类型，1-单证书；2-签名证书；3-加密证书")
	 private Integer type;
	
	/**
	 * 是否撤销密钥，1-是；2-否
	 */
	@Column("is_revoke_key")
	@ColDefine(type=ColType.INT)
	@Comment("是否撤销密钥，1-是；2-否")
	private Integer isRevokeKey;

	/**
	 * Id of the certificate template that produced the revoked certificate; the column is declared
	 * INT while the field is a Long.
	 */
	@Column("template_id")
	@ColDefine(type=ColType.INT)
	@Comment("证书模板ID")
	private Long templateId;

	/**
	 * Id of the paired certificate, kept alongside pairCertSn so the pair can be found by either
	 * id or serial.
	 */
	@Column("pair_cert_id")
	@ColDefine(type=ColType.INT)
	@Comment("配对证书序id")
	private Long pairCertId;

    /**
     * Serial number of the paired certificate, the string counterpart of pairCertId.
     */
    @Column("pair_cert_sn")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("配对证书序sn")
    private String pairCertSn;

	/**
	 * Id of the certificate this one replaced, if any.
	 */
	@Column("old_cert_id")
	@ColDefine(type=ColType.INT)
	@Comment("原证书ID")
	private Long oldCertId;

	/**
	 * 密钥撤销状态    1-未撤销，2-撤销
	 */
	@Column("key_revoked_status")
	@ColDefine(type=ColType.INT)
	@Comment("密钥撤销状态，1-未撤销；2-已撤销")
	private Integer keyRevokedStatus;

	/**
	 * 密钥生效时间
	 */
	@Column("key_not_before_time")
	@ColDefine(type=ColType.DATETIME)
	@Comment("密钥生效时间")
	private Date keyNotBeforeTime;

	/**
	 * 密钥过期失效时间
	 */
	@Column("key_not_after_time")
	@ColDefine(type=ColType.DATETIME)
	@Comment("密钥失效时间")
	private Date keyNotAfterTime;

	/**
	 * Reason code for the revocation. In the column's list, 6 (freeze) and 7 (unfreeze) sit beside
	 * the permanent reasons, so the code alone decides the case.
	 */
	@Column("revoke_reason")
	@ColDefine(type=ColType.INT)
	@Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；7-解冻；8-权限被收回；9-属性中心出现安全问题")
	private Integer revokeReason;

	/**
	 * Free-text explanation stored with the revocation.
	 */
	@Column("revoke_note")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("撤销说明")
	private String revokeNote;

	/**
	 * Id of the CRL template linked to this certificate.
	 */
	@Column("crl_temp_id")
	@ColDefine(type=ColType.INT)
	@Comment("证书关联CRL模板id")
	private Long crlTempId;

	/**
	 * 证书分片号
	 */
	@Column("segment_no")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("证书分片号")
	private String segmentNo;

	/**
	 * Row creation time; nothing in this class sets it, so the caller supplies it.
	 */
	@Column("gmt_create")
	@ColDefine(type=ColType.DATETIME)
	@Comment("创建时间")
	private Date gmtCreate;

	/**
	 * Row modification time, also left to the caller to update.
	 */
	@Column("gmt_modified")
	@ColDefine(type=ColType.DATETIME)
	@Comment("修改时间")
	private Date gmtModified;

	/**
	 * Confirmation code: 1 unconfirmed, 2 confirmed.
	 */
	@Column("confirmation_status")
	@ColDefine(type=ColType.INT)
	@Comment("证书确认状态，1-未确认；2-已确认")
	private Integer confirmationStatus;

	/**
	 * Freeze counter: 0 means never frozen, and a value x means frozen x times.
	 */
	@Column("frozen_num")
	@ColDefine(type=ColType.INT)
	@Comment("证书冻结次数，0-未冻结过；x-冻结过，次数为x")
	private Integer frozenNum;

	public Long getCrlTempId() {
		return crlTempId;
	}

	public void setCrlTempId(Long crlTempId) {
		this.crlTempId = crlTempId;
	}

	public String getSegmentNo() {
		return segmentNo;
	}

	public void setSegmentNo(String segmentNo) {
		this.segmentNo = segmentNo;
	}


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

    public String getPairCertSn() {
        return pairCertSn;
    }

    public void setPairCertSn(String pairCertSn) {
        this.pairCertSn = pairCertSn;
    }

	public Integer getConfirmationStatus() {
		return confirmationStatus;
	}

	public void setConfirmationStatus(Integer confirmationStatus) {
		this.confirmationStatus = confirmationStatus;
	}

	public Integer getFrozenNum() {
		return frozenNum;
	}

	public void setFrozenNum(Integer frozenNum) {
		this.frozenNum = frozenNum;
	}


}
