/*
 * Maps one row of the outdate_cert table through Nutz annotations, recording an expired
 * certificate's serial number, subject, issuer and issuing CA id, its key and signature
 * algorithms, its certificate and key validity times, its template and pairing links, and its
 * revocation and freeze history, together with the status it had before it expired. The class only
 * holds data: it declares no constructor, so every field starts null and is filled through
 * setters. Nutz maps each field to the column named in its @Column annotation. Because the id is
 * not generated, code that inserts a row must set it first.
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
 * Only the implicit no-argument constructor exists, so every Integer code and Date here is null
 * until set, and callers that unbox a code must check for null first.
 */
@Table(value = "outdate_cert")
@Comment("过期证书信息表")
public class OutdateCertDO implements Serializable {

    /**
     * 序列化版本id
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @Id(auto=false)
    @Column(value = "id")
    @Comment("主键、自增")
    private Long id;

    /**
     * CA证书ID
     */
    @Column(value = "ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long caCertId;

    /**
     * 证书序列号
     */
    @Column(value = "sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书序列号")
    private String sn;

    /**
     * 主体DN
     */
    @Column(value = "subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书主体")
    private String subject;

    /**
     * 签发者DN
     */
    @Column(value = "issuer")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签发者主体")
    private String issuer;

    /**
     * 公钥算法
     */
    @Column(value = "public_key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("公钥算法，1-RSA；2-SM2")
    private Integer publicKeyAlg;
    
    /**
     * Kept as an Integer wrapper, so a missing size stays null instead of defaulting to 0.
     */
    @Column(value = "private_key_size")
    @ColDefine(type = ColType.INT)
    @Comment("私钥长度")
    private Integer privateKeySize;

    /**
     * 证书有效期
     */
    @Column(value = "before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("生效时间")
    private Date beforeTime;

    /**
     * Closes the validity window that beforeTime opens; together the two DATETIME columns hold the
     * certificate's validity period.
     */
    @Column(value = "after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("失效时间")
    private Date afterTime;

    /**
     * 签名算法，对应字典表code字段
     */
    @Column(value = "sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法，对应字典表code字段")
    private String signAlg;

    /**
     * 证书类型：1-单证书；2-签名证书；3-加密证书
     */
    @Column(value = "type")
    @ColDefine(type = ColType.INT)
    @Comment("证书类型，1-单证书；2-签名证书；3-加密证书")
    private Integer type;

    /**
     * 是否撤销密钥：1-是；2-否
     */
    @Column(value = "is_revoke_key")
    @ColDefine(type = ColType.INT)
    @Comment("是否撤销密钥，1-是；2-否")
    private Integer isRevokeKey;

    /**
     * 证书模板ID
     */
    @Column(value = "template_id")
    @ColDefine(type = ColType.INT)
    @Comment("证书模板ID")
    private Long templateId;

    /**
     * 配对证书ID
     */
    @Column(value = "pair_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("配对证书ID")
    private Long pairCertId;
    
    /**
     * Holds the paired certificate's serial number next to pairCertId, so the pair can be looked
     * up by either value; nothing in this class keeps the two in step.
     */
    @Column(value = "pair_cert_sn")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("配对证书sn")
    private String pairCertSn;

    /**
     * Id of the earlier certificate this record points back to; null when it was never set.
     */
    @Column(value = "old_cert_id")
    @ColDefine(type=ColType.INT)
    @Comment("原证书ID")
    private Long oldCertId;

    /**
     * Coded in the opposite direction from isRevokeKey: here 2 means revoked, while in isRevokeKey
     * 1 means yes. A key that is marked for revocation and already revoked therefore reads
     * isRevokeKey=1 and keyRevokedStatus=2.
     */
    @Column(value = "key_revoked_status")
    @ColDefine(type=ColType.INT)
    @Comment("密钥撤销状态，1-未撤销；2-已撤销")
    private Integer keyRevokedStatus;

    /**
     * One of two key time bounds kept apart from beforeTime and afterTime, so the key's period can
     * be stored separately from the certificate's.
     */
    @Column(value = "key_not_after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("密钥生效时间")
    private Date keyNotAfterTime;

    /**
     * Paired with keyNotAfterTime; both are DATETIME columns, and either may be null when no key
     * period was stored.
     */
    @Column(value = "key_not_before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("密钥失效时间")
    private Date keyNotBeforeTime;

    /**
     * 撤销原因：0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；7-解冻；8-权限被收回；9-属性中心出现安全问题
     */
    @Column(value = "revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；7-解冻；8-权限被收回；9-属性中心出现安全问题")
    private Integer revokeReason;

    /**
     * 撤销说明
     */
    @Column(value = "revoke_note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("撤销说明")
    private String revokeNote;

    /**
     * 创建时间
     */
    @Column(value = "gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     * 修改时间
     */
    @Column(value = "gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    /**
     * 证书确认状态 1:未确认
     * 2：已确认
     */
    @Column(value = "confirmation_status")
    @ColDefine(type = ColType.INT)
    @Comment("证书确认状态，1-未确认；2-已确认")
    private Integer confirmationStatus;

    /**
     * 证书冻结次数，0-未冻结过；x-冻结过，次数为x
     */
    @Column(value = "frozen_num")
    @ColDefine(type = ColType.INT)
    @Comment("证书冻结次数，0-未冻结过；x-冻结过，次数为x")
    private Integer frozenNum;

    /**
     * 过期证书来源状态，1=正常;2-冻结;3-撤销
     */
    @Column(value = "status")
    @ColDefine(type = ColType.INT)
    @Comment("过期证书来源状态，1=正常;2-冻结;3-撤销")
    private Integer status;

    public Long getId() {
        return id;
    }

    /**
     * Must be called before a new row is inserted, because the id column is not generated
     * automatically.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getCaCertId() {
        return caCertId;
    }

    public void setCaCertId(Long caCertId) {
        this.caCertId = caCertId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public Integer getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(Integer publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public Integer getPrivateKeySize() {
		return privateKeySize;
	}

	public void setPrivateKeySize(Integer privateKeySize) {
		this.privateKeySize = privateKeySize;
	}

	/**
	 * Start of the validity period, read from the DATETIME column before_time.
	 */
	public Date getBeforeTime() {
        return beforeTime;
    }

    public void setBeforeTime(Date beforeTime) {
        this.beforeTime = beforeTime;
    }

    public Date getAfterTime() {
        return afterTime;
    }

    public void setAfterTime(Date afterTime) {
        this.afterTime = afterTime;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Returns an integer flag rather than a boolean: 1 for yes, 2 for no, null when never set.
     */
    public Integer getIsRevokeKey() {
        return isRevokeKey;
    }

    public void setIsRevokeKey(Integer isRevokeKey) {
        this.isRevokeKey = isRevokeKey;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getPairCertId() {
        return pairCertId;
    }

    public void setPairCertId(Long pairCertId) {
        this.pairCertId = pairCertId;
    }


    public Long getOldCertId() {
        return oldCertId;
    }

    public void setOldCertId(Long oldCertId) {
        this.oldCertId = oldCertId;
    }

    /**
     * Returns the key revocation state as 1 or 2; read it together with getIsRevokeKey, whose
     * coding runs the other way.
     */
    public Integer getKeyRevokedStatus() {
        return keyRevokedStatus;
    }

    public void setKeyRevokedStatus(Integer keyRevokedStatus) {
        this.keyRevokedStatus = keyRevokedStatus;
    }

    public Date getKeyNotAfterTime() {
        return keyNotAfterTime;
    }

    public void setKeyNotAfterTime(Date keyNotAfterTime) {
        this.keyNotAfterTime = keyNotAfterTime;
    }

    public Date getKeyNotBeforeTime() {
        return keyNotBeforeTime;
    }

    public void setKeyNotBeforeTime(Date keyNotBeforeTime) {
        this.keyNotBeforeTime = keyNotBeforeTime;
    }

    /**
     * Returned as stored; the class does not check the code against the range 0 to 9 in the column
     * comment.
     */
    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public String getRevokeNote() {
        return revokeNote;
    }

    public void setRevokeNote(String revokeNote) {
        this.revokeNote = revokeNote;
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

    /**
     * Static accessor for the fixed serialization version 1L; it reads no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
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

    /**
     * Counts freezes: 0 means never frozen, and 3 means frozen three times. It is separate from
     * status, which records only the state at the moment of expiry.
     */
    public Integer getFrozenNum() {
        return frozenNum;
    }

    public void setFrozenNum(Integer frozenNum) {
        this.frozenNum = frozenNum;
    }

    /**
     * Returns the state the certificate was in when it was moved here: 1 normal, 2 frozen, 3
     * revoked.
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * Accepts any Integer, including null; the 1, 2 and 3 meanings are only documented, not
     * enforced.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }
    
   
}
