/*
 * Maps one row of the manage_cert table, which holds a management entity certificate's metadata.
 * It records the issuing CA certificate, serial number, subject and issuer, key algorithm and
 * size, and validity window. It also records the signature algorithm, type, status, template,
 * paired certificate, confirmation state, predecessor, and revocation details, plus timestamps.
 * The coded Integer columns carry the meanings given in their column comments, but neither the
 * setters nor the fields enforce those codes. CertTypeEnum supplies the type codes as named
 * constants.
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
* @Description: 管理实体证书表
*/
@Table("manage_cert")
@Comment("管理实体证书信息表")
public class ManageCertDO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is auto-increment, so the database assigns it on insert.
	 */
	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;
	
	/**
	 * Refers by id to the record of the CA certificate that issued this one.
	 */
	@Column("ca_cert_id")
    @ColDefine(type= ColType.INT)
	@Comment("CA证书ID")
	private Long caCertId;
	
	/**
	 * The serial number is kept as text, so a serial longer than a long can still be stored. The
	 * text form used is whatever the writer supplies.
	 */
	@Column("sn")
    @ColDefine(type=ColType.VARCHAR)
	@Comment("证书序列号")
	private String sn;
	
	@Column("subject")
    @ColDefine(type=ColType.VARCHAR)
	@Comment("证书主体")
	private String subject;
	
	@Column("issuer")
    @ColDefine(type=ColType.VARCHAR)
	@Comment("签发者主体")
	private String issuer;
	
	/**
	 * This is a raw Integer with no enum in this class for its codes, so callers compare it with 1
	 * or 2 directly.
	 */
	@Column("public_key_alg")
    @ColDefine(type=ColType.INT)
	@Comment("公钥算法，1-RSA；2-SM2")
	private Integer publicKeyAlg;
	
	@Column("private_key_size")
    @ColDefine(type=ColType.INT)
	@Comment("私钥长度")
	private Integer privateKeySize;
	
	/**
	 * beforeTime holds the start of validity and afterTime holds the end, as their column comments
	 * state. A certificate is in force when the current time lies between the two.
	 */
	@Column("before_time")
    @ColDefine(type= ColType.DATETIME)
	@Comment("生效时间")
	private Date beforeTime;
	
	@Column("after_time")
    @ColDefine(type= ColType.DATETIME)
	@Comment("失效时间")
	private Date afterTime;
	
	/**
	 * Holds a code string that is looked up in the dictionary table, not an algorithm name or OID.
	 */
	@Column("sign_alg")
    @ColDefine(type=ColType.VARCHAR)
	@Comment("签名算法，对应字典表code字段")
	private String signAlg;
	
	/**
	 * The stored codes match CertTypeEnum.value, so signing is 1 and encryption is 2. Compare
	 * getType() with CertTypeEnum.SIGN.value and not with the enum constant itself.
	 */
	@Column("type")
    @ColDefine(type=ColType.INT)
	@Comment("证书类型，1-签名证书；2-加密证书")
	private Integer type;
	
	/**
	 * The field allows only 1 for normal and 2 for frozen. Freezing and unfreezing also appear as
	 * revocation reasons 6 and 8, but nothing here links the two fields.
	 */
	@Column("status")
    @ColDefine(type=ColType.INT)
	@Comment("证书状态，1-正常；2-冻结")
	private Integer status;
	
	@Column("template_id")
    @ColDefine(type= ColType.INT)
	@Comment("证书模板ID")
	private Long templateId;
	
	/**
	 * The paired certificate is recorded both by id and, in pairCertSn, by serial number. Setting
	 * one field leaves the other as it was, so callers must keep them in step.
	 */
	@Column("pair_cert_id")
    @ColDefine(type=ColType.INT)
	@Comment("配对证书id")
	private Long pairCertId;

	@Column("pair_cert_sn")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("配对证书SN")
	private String pairCertSn;
	
	@Column("confirmation_status")
    @ColDefine(type= ColType.INT)
	@Comment("证书确认状态，1-未确认；2-已确认")
	private Integer confirmationStatus;
	
	/**
	 * Uses a Long wrapper so that it can be null.
	 */
	@Column("old_cert_id")
    @ColDefine(type= ColType.INT)
	@Comment("原证书ID")
	private Long oldCertId;
	
	/**
	 * The setter accepts any Integer. The listed codes skip 7, and nothing rejects a value outside
	 * the list.
	 */
	@Column("revoke_reason")
    @ColDefine(type= ColType.INT)
	@Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；" +
            "3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；8-解冻；" +
            "9-权限被收回；10-属性中心出现安全问题")
	private Integer revokeReason;
	
	@Column("revoke_note")
    @ColDefine(type= ColType.VARCHAR)
	@Comment("撤销说明")
	private String revokeNote;
	
	@Column("gmt_create")
    @ColDefine(type= ColType.DATETIME)
	@Comment("创建时间")
	private Date gmtCreate;
	
	@Column("gmt_modified")
    @ColDefine(type= ColType.DATETIME)
	@Comment("修改时间")
	private Date gmtModified;
	
	
	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}


	public void setCaCertId(Long caCertId) {
		this.caCertId = caCertId;
	}

	public Long getCaCertId() {
		return this.caCertId;
	}


	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getSn() {
		return this.sn;
	}


	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return this.subject;
	}


	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getIssuer() {
		return this.issuer;
	}


	public void setPublicKeyAlg(Integer publicKeyAlg) {
		this.publicKeyAlg = publicKeyAlg;
	}

	public Integer getPublicKeyAlg() {
		return this.publicKeyAlg;
	}


	public void setPrivateKeySize(Integer privateKeySize) {
		this.privateKeySize = privateKeySize;
	}

	public Integer getPrivateKeySize() {
		return this.privateKeySize;
	}


	public void setBeforeTime(Date beforeTime) {
		this.beforeTime = beforeTime;
	}

	public Date getBeforeTime() {
		return this.beforeTime;
	}


	public void setAfterTime(Date afterTime) {
		this.afterTime = afterTime;
	}

	public Date getAfterTime() {
		return this.afterTime;
	}


	public void setSignAlg(String signAlg) {
		this.signAlg = signAlg;
	}

	public String getSignAlg() {
		return this.signAlg;
	}


	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return this.type;
	}


	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStatus() {
		return this.status;
	}


	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public Long getTemplateId() {
		return this.templateId;
	}


	public void setPairCertId(Long pairCertId) {
		this.pairCertId = pairCertId;
	}

	public Long getPairCertId() {
		return this.pairCertId;
	}


	public void setConfirmationStatus(Integer confirmationStatus) {
		this.confirmationStatus = confirmationStatus;
	}

	public Integer getConfirmationStatus() {
		return this.confirmationStatus;
	}


	public void setOldCertId(Long oldCertId) {
		this.oldCertId = oldCertId;
	}

	public Long getOldCertId() {
		return this.oldCertId;
	}


	public void setRevokeReason(Integer revokeReason) {
		this.revokeReason = revokeReason;
	}

	public Integer getRevokeReason() {
		return this.revokeReason;
	}


	public void setRevokeNote(String revokeNote) {
		this.revokeNote = revokeNote;
	}

	public String getRevokeNote() {
		return this.revokeNote;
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

    /**
     * These accessors for pairCertSn come after the others but work the same way: a plain get and
     * set of the field.
     */
    public String getPairCertSn() {
        return pairCertSn;
    }

    public void setPairCertSn(String pairCertSn) {
        this.pairCertSn = pairCertSn;
    }

    /**
     * Each constant carries the integer code stored in the type column. The entity stores that
     * integer, not the enum, so code built from a row must map it back by comparing value.
     */
    public enum CertTypeEnum {
	    SIGN(1), ENC(2) ;
	    public int value;

	    CertTypeEnum(int value){
	        this.value = value;
        };
    }
}
