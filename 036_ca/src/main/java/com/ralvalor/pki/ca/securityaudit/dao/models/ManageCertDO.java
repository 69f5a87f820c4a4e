/*
 * Maps one manage_cert row, an administrator entity certificate, for the Nutz Dao layer. It holds
 * the certificate's identity (serial number, subject, issuer), its key and signature algorithm
 * data, its validity window, its status and its revocation details. It also links by id to the
 * issuing CA certificate, the certificate template, a paired certificate and the certificate this
 * one replaces. Annotations bind each field to a column, and the accessors store and return values
 * with no checks or conversion.
 */
package com.ralvalor.pki.ca.securityaudit.dao.models;

import java.io.Serializable;
import java.sql.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 描述 : 管理实体证书信息表
 **/
@Table("manage_cert")
@Comment("管理实体证书信息表")
public class ManageCertDO implements Serializable {

	/**
	 * 序列ID
	 **/
	private static final long serialVersionUID = 1L;

	// ================================================================================
	@Id
	@Column("id") // 主键、自增
	@Comment("主键、自增")
	private Long id;
	/**
	 * Points by id to the issuing CA certificate's row, while issuer below keeps the issuer
	 * subject as text.
	 */
	@Column("ca_cert_id") // CA证书ID
	@ColDefine(type = ColType.INT)
	@Comment("CA证书ID")
	private Long caCertId;
	/**
	 * The serial number is kept as a string, so X.509 serials of up to 20 octets fit, which would
	 * overflow a Java long.
	 */
	@Column("sn") // 证书序列号
	@ColDefine(type = ColType.VARCHAR)
	@Comment("证书序列号")
	private String sn;
	@Column("subject") // 证书主体
	@ColDefine(type = ColType.VARCHAR)
	@Comment("证书主体")
	private String subject;
	@Column("issuer") // 签发者主体
	@ColDefine(type = ColType.VARCHAR)
	@Comment("签发者主体")
	private String issuer;
	@Column("public_key_alg") // 公钥算法，1-RSA；2-SM2
	@ColDefine(type = ColType.INT)
	@Comment("公钥算法，1-RSA；2-SM2")
	private Integer publicKeyAlg;
	@Column("private_key_size") // 私钥长度
	@ColDefine(type = ColType.INT)
	@Comment("私钥长度")
	private Integer privateKeySize;
	/**
	 * Despite the names, before_time holds the start of validity and after_time holds the expiry,
	 * matching a certificate's notBefore and notAfter. A certificate is within its window when
	 * beforeTime <= now <= afterTime.
	 */
	@Column("before_time") // 生效时间
	@ColDefine(type = ColType.DATETIME)
	@Comment("生效时间")
	private Date beforeTime;
	@Column("after_time") // 失效时间
	@ColDefine(type = ColType.DATETIME)
	@Comment("失效时间")
	private Date afterTime;
	@Column("sign_alg") // 签名算法，对应字典表code字段
	@ColDefine(type = ColType.VARCHAR)
	@Comment("签名算法，对应字典表code字段")
	private String signAlg;
	/**
	 * The pairing fields below hold another certificate's id and serial number, so a signing
	 * certificate (type 1) can point to an encryption certificate (type 2).
	 */
	@Column("type") // 证书类型，1-签名证书；2-加密证书
	@ColDefine(type = ColType.INT)
	@Comment("证书类型，1-签名证书；2-加密证书")
	private Integer type;
	/**
	 * The column comment lists only codes 1 and 2, while CertStatusEnum also defines 3 for revoked
	 * and 4 for outdated. The Integer field accepts any of these codes and stays null until it is
	 * set.
	 */
	@Column("status") // 证书状态，1-正常；2-冻结
	@ColDefine(type = ColType.INT)
	@Comment("证书状态，1-正常；2-冻结")
	private Integer status;
	@Column("template_id") // 证书模板ID
	@ColDefine(type = ColType.INT)
	@Comment("证书模板ID")
	private Long templateId;
	/**
	 * pairCertId is the key to use when finding the paired row, and pairCertSn is a copy of that
	 * row's serial number kept alongside it.
	 */
	@Column("pair_cert_id") // 配对证书id
	@ColDefine(type = ColType.INT)
	@Comment("配对证书id")
	private Long pairCertId;
	@Column("pair_cert_sn") // 配对证书SN(仅用于业务冗余，不可做业务关联查询)
	@ColDefine(type = ColType.VARCHAR)
	@Comment("配对证书SN(仅用于业务冗余，不可做业务关联查询)")
	private String pairCertSn;
	@Column("confirmation_status") // 证书确认状态，1-未确认；2-已确认
	@ColDefine(type = ColType.INT)
	@Comment("证书确认状态，1-未确认；2-已确认")
	private Integer confirmationStatus;
	/**
	 * Holds the id of the certificate this one was issued from, so a replacement certificate can
	 * be traced back to its predecessor.
	 */
	@Column("old_cert_id") // 原证书ID
	@ColDefine(type = ColType.INT)
	@Comment("原证书ID")
	private Long oldCertId;
	/**
	 * Code 7 is missing from the listed reasons, and codes 6 and 8 stand for freezing and
	 * unfreezing. This column therefore also records status changes that are not final
	 * revocations.
	 */
	@Column("revoke_reason") // 撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；8-解冻；9-权限被收回；10-属性中心出现安全问题
	@ColDefine(type = ColType.INT)
	@Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；8-解冻；9-权限被收回；10-属性中心出现安全问题")
	private Integer revokeReason;
	@Column("revoke_note") // 撤销说明
	@ColDefine(type = ColType.VARCHAR)
	@Comment("撤销说明")
	private String revokeNote;
    /**
     * Both timestamps use java.sql.Date and are stored as given; nothing in this class sets them.
     */
    @Column("gmt_create") // 创建时间
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;
    @Column("gmt_modified") // 修改时间
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;


	// ================================================================================
	public void setid(Long id) {
		this.id = id;
	}
	public Long getid() {
		return this.id;
	}
	public void setcaCertId(Long caCertId) {
		this.caCertId = caCertId;
	}
	public Long getcaCertId() {
		return this.caCertId;
	}
	public void setsn(String sn) {
		this.sn = sn;
	}
	public String getsn() {
		return this.sn;
	}
	public void setsubject(String subject) {
		this.subject = subject;
	}
	public String getsubject() {
		return this.subject;
	}
	public void setissuer(String issuer) {
		this.issuer = issuer;
	}
	public String getissuer() {
		return this.issuer;
	}
	public void setpublicKeyAlg(Integer publicKeyAlg) {
		this.publicKeyAlg = publicKeyAlg;
	}
	public Integer getpublicKeyAlg() {
		return this.publicKeyAlg;
	}
	public void setprivateKeySize(Integer privateKeySize) {
		this.privateKeySize = privateKeySize;
	}
	public Integer getprivateKeySize() {
		return this.privateKeySize;
	}
	public void setbeforeTime(Date beforeTime) {
		this.beforeTime = beforeTime;
	}
	public Date getbeforeTime() {
		return this.beforeTime;
	}
	public void setafterTime(Date afterTime) {
		this.afterTime = afterTime;
	}
	public Date getafterTime() {
		return this.afterTime;
	}
	public void setsignAlg(String signAlg) {
		this.signAlg = signAlg;
	}
	public String getsignAlg() {
		return this.signAlg;
	}
	public void settype(Integer type) {
		this.type = type;
	}
	public Integer gettype() {
		return this.type;
	}
	public void setstatus(Integer status) {
		this.status = status;
	}
	public Integer getstatus() {
		return this.status;
	}
	public void settemplateId(Long templateId) {
		this.templateId = templateId;
	}
	public Long gettemplateId() {
		return this.templateId;
	}
	public void setpairCertId(Long pairCertId) {
		this.pairCertId = pairCertId;
	}
	public Long getpairCertId() {
		return this.pairCertId;
	}
	public void setpairCertSn(String pairCertSn) {
		this.pairCertSn = pairCertSn;
	}
	public String getpairCertSn() {
		return this.pairCertSn;
	}
	public void setconfirmationStatus(Integer confirmationStatus) {
		this.confirmationStatus = confirmationStatus;
	}
	public Integer getconfirmationStatus() {
		return this.confirmationStatus;
	}
	public void setoldCertId(Long oldCertId) {
		this.oldCertId = oldCertId;
	}
	public Long getoldCertId() {
		return this.oldCertId;
	}
	public void setrevokeReason(Integer revokeReason) {
		this.revokeReason = revokeReason;
	}
	public Integer getrevokeReason() {
		return this.revokeReason;
	}
	public void setrevokeNote(String revokeNote) {
		this.revokeNote = revokeNote;
	}
	public String getrevokeNote() {
		return this.revokeNote;
	}
    public void setgmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getgmtCreate() {
        return this.gmtCreate;
    }

    public void setgmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public Date getgmtModified() {
        return this.gmtModified;
    }

}
