/*
 * Maps one row of the ca_cert table through nutz annotations: each field's @Column names its
 * column and @ColDefine gives its SQL type. A row holds a certificate's subject, serial and
 * issuer, the CA and template it belongs to, key index and access code, algorithms, validity
 * window, status, PEM text of the certificate, its chain and the cross certificates, a link to an
 * earlier certificate and audit times. The nested CaCertCurrentEnum names the is_current codes.
 */
package com.ralvalor.pki.ca.securitymanager.dao.model;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * CA证书
 *
 */
@Table("ca_cert")
@Comment("CA证书表")
public class CaCertDO implements Serializable {

    private static final long serialVersionUID = 1L;

	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;

	@Column("subject")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("证书主体")
	private String subject;

	@Column("sn")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("证书序列号")
	private String sn;

	/**
	 * caId, templateId and oldCertId are Long in Java but declared INT for their columns, so
	 * stored ids are bounded by the column's INT range, not by long.
	 */
	@Column("ca_id")
	@ColDefine(type=ColType.INT)
	@Comment("所属CA标识，对应t_ca表n_id字段")
	private Long caId;

	@Column("template_id")
	@ColDefine(type=ColType.INT)
	@Comment("模板id")
	private Long templateId;

	/**
	 * Together with keyPwd, this holds the key's index and access code as described by the column
	 * comments; this class stores both exactly as given.
	 */
	@Column("key_index")
	@ColDefine(type=ColType.INT)
	@Comment("密钥索引")
	private Integer keyIndex;

	@Column("key_pwd")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("私钥访问控制码")
	private String keyPwd;

	@Column("issue")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("签发者主体")
	private String issue;

	/**
	 * Coded as an int; the column comment lists 1 and 2 as the algorithm codes, the same pair that
	 * CaDO.keyAlg uses.
	 */
	@Column("public_key_alg")
	@ColDefine(type=ColType.INT)
	@Comment("公钥算法，1-RSA；2-SM2")
	private Integer publicKeyAlg;

	@Column("private_key_size")
	@ColDefine(type=ColType.INT)
	@Comment("私钥长度")
	private Integer privateKeySize;

	@Column("sign_alg")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("签名算法，1-SM3WITHSM2")
	private String signAlg;

	/**
	 * beforeTime and afterTime bound the validity window as java.util.Date, while the DTOs in this
	 * package hold notBeforeTime and notAfterTime as String, so copying between them needs an
	 * explicit format step.
	 */
	@Column("before_time")
	@ColDefine(type=ColType.DATETIME)
	@Comment("生效时间")
	private Date beforeTime;

	@Column("after_time")
	@ColDefine(type=ColType.DATETIME)
	@Comment("失效时间")
	private Date afterTime;

	/**
	 * Plain Integer with no enum in this class; the column comment lists 1, 2 and 3 as its codes.
	 */
	@Column("status")
	@ColDefine(type=ColType.INT)
	@Comment("状态，1-正常；2-冻结；3-撤销")
	private Integer status;

	/**
	 * Codes here match CaCertCurrentEnum: VALID is 1 and INVALID is 2.
	 */
	@Column("is_current")
	@ColDefine(type=ColType.INT)
	@Comment("是否为当前最新生效证书，1-是；2-否")
	private Integer isCurrent;

	/**
	 * cert, certChain and the two cross-certificate fields hold PEM text; no length or format
	 * check happens in this class.
	 */
	@Column("cert")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("证书内容，pem格式")
	private String cert;

	@Column("cert_chain")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("证书链，pem格式")
	private String certChain;

	@Column("old_with_new_cert")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("OldWithNew证书")
	private String oldWithNewCert;

	@Column("new_with_old_cert")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("NewWithOld证书")
	private String newWithOldCert;

	/**
	 * Points at another certificate record's id according to its column comment; this class
	 * enforces no relation.
	 */
	@Column("old_cert_id")
	@ColDefine(type=ColType.INT)
	@Comment("原CA证书ID")
	private Long oldCertId;

	@Column("gmt_create")
	@ColDefine(type=ColType.DATETIME)
	@Comment("创建时间")
	private Date gmtCreate;

	@Column("gmt_modified")
	@ColDefine(type=ColType.DATETIME)
	@Comment("修改时间")
	private Date gmtModified;

	public void setId(Long value) {
		this.id = value;
	}

	public Long getId() {
		return this.id;
	}

	public void setSubject(String value) {
		this.subject = value;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setSn(String value) {
		this.sn = value;
	}

	public String getSn() {
		return this.sn;
	}

	public void setCaId(Long value) {
		this.caId = value;
	}

	public Long getCaId() {
		return this.caId;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public Integer getKeyIndex() {
		return this.keyIndex;
	}

	public void setKeyIndex(Integer value) {
		this.keyIndex = value;
	}

	public String getKeyPwd() {
		return this.keyPwd;
	}

	public void setKeyPwd(String value) {
		this.keyPwd = value;
	}

	public void setIssue(String value) {
		this.issue = value;
	}

	public String getIssue() {
		return this.issue;
	}

	public void setPublicKeyAlg(Integer value) {
		this.publicKeyAlg = value;
	}

	public Integer getPublicKeyAlg() {
		return this.publicKeyAlg;
	}

	public void setPrivateKeySize(Integer value) {
		this.privateKeySize = value;
	}

	public Integer getPrivateKeySize() {
		return this.privateKeySize;
	}

	public void setSignAlg(String value) {
		this.signAlg = value;
	}

	public String getSignAlg() {
		return this.signAlg;
	}

	public void setBeforeTime(Date value) {
		this.beforeTime = value;
	}

	public Date getBeforeTime() {
		return this.beforeTime;
	}

	public void setAfterTime(Date value) {
		this.afterTime = value;
	}

	public Date getAfterTime() {
		return this.afterTime;
	}

	public void setStatus(Integer value) {
		this.status = value;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setIsCurrent(Integer value) {
		this.isCurrent = value;
	}

	public Integer getIsCurrent() {
		return this.isCurrent;
	}

	public void setCert(String value) {
		this.cert = value;
	}

	public String getCert() {
		return this.cert;
	}

	public void setCertChain(String value) {
		this.certChain = value;
	}

	public String getCertChain() {
		return this.certChain;
	}

	public void setOldWithNewCert(String value) {
		this.oldWithNewCert = value;
	}

	public String getOldWithNewCert() {
		return this.oldWithNewCert;
	}

	public void setNewWithOldCert(String value) {
		this.newWithOldCert = value;
	}

	public String getNewWithOldCert() {
		return this.newWithOldCert;
	}

	public void setOldCertId(Long value) {
		this.oldCertId = value;
	}

	public Long getOldCertId() {
		return this.oldCertId;
	}

	public void setGmtCreate(Date value) {
		this.gmtCreate = value;
	}

	public Date getGmtCreate() {
		return this.gmtCreate;
	}

	public void setGmtModified(Date value) {
		this.gmtModified = value;
	}

	public Date getGmtModified() {
		return this.gmtModified;
	}

    /**
     * Names the is_current codes: setIsCurrent(CaCertCurrentEnum.VALID.getValue()) writes 1, and a
     * row whose isCurrent is 2 matches INVALID.
     */
    public enum CaCertCurrentEnum {
        VALID(1),
        INVALID(2)
        ;
        CaCertCurrentEnum(int value) {
            this.value = value;
        }
        int value;
        public int getValue() {
            return value;
        }
        public void setValue(int value) {
            this.value = value;
        }
    }

}
