/*
 * Maps one row of the cert table through Nutz Dao annotations: each field names its column, its
 * column type and a column comment, and the getters and setters read or fill the row. Beside
 * subject, issuer, serial number, key data and validity dates, a row holds the ids of related
 * records: the issuing CA certificate, the template, the CRL template, a paired certificate and an
 * earlier certificate. The nested enum gives the integer codes meant for the type column.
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

@Table("cert")
@Comment("证书信息表")
public class CertDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The type field is an Integer, not this enum, so a row is matched to a constant by comparing
     * getType() with getValue(). For example, a stored 2 equals SIGN.getValue(), and 1 and 3 match
     * SINGLE and ENC.
     */
    public enum CertTypeEnum {
        SINGLE(1), //单证书
        SIGN(2),   //签名证书
        ENC(3);    //加密证书

        /**
         * Package-private and not final, so code in the same package can also change it directly,
         * not only through setValue.
         */
        int value;

        CertTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Each enum constant is a single shared instance, so a call here changes the number that
         * every later getValue() returns for that constant across the running program.
         */
        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * auto = false tells Nutz that the key is not generated by the database, so the id has to be
     * assigned before insert and no generated key is read back into this field.
     */
    @Id(auto = false)
    @Column("id")
    @Comment("主键、自增")
    private Long id;



    /**
     * CA证书ID
     */
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long caCertId;

    /**
     * 证书序列号
     */
    @Column("sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书序列号")
    private String sn;

    /**
     * 证书主体：CN=xxx,O=xxx; 格式可能不一致
     */
    @Column("subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书主体")
    private String subject;

    /**
     * 签发者主体
     */
    @Column("issuer")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签发者主体")
    private String issuer;

    /**
     * 公钥算法，1-RSA；2-SM2
     */
    @Column("public_key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("公钥算法，1-RSA；2-SM2")
    private Integer publicKeyAlg;

    /**
     * 私钥长度
     */
    @Column("private_key_size")
    @ColDefine(type = ColType.INT)
    @Comment("私钥长度")
    private Integer privateKeySize;

    /**
     * 生效时间
     */
    @Column("not_before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("生效时间")
    private Date notBeforeTime;

    /**
     * 失效时间
     */
    @Column("not_after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("失效时间")
    private Date notAfterTime;
    /**
     * 签名算法，对应字典表code字段
     */
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法，对应字典表code字段")
    private String signAlg;

    /**
     * 证书类型，1-单证书；2-签名证书；3-加密证书
     */
    @Column("type")
    @ColDefine(type = ColType.INT)
    @Comment("证书类型，1-单证书；2-签名证书；3-加密证书")
    private Integer type;

    /**
     * 证书状态，1-正常；2-冻结
     */
    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("证书状态，1-正常；2-冻结")
    private Integer status;
    /**
     * 证书模板ID
     */
    @Column("template_id")
    @ColDefine(type = ColType.INT)
    @Comment("证书模板ID")
    private Long templateId;

    /**
     * 配对证书id：
     */
    @Column("pair_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("配对证书id")
    private Long pairCertId;

    /**
     * 配对证书sn
     */
    @Column("pair_cert_sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("配对证书sn")
    private String pairCertSn;

    /**
     * 证书确认状态，1-未确认；2-已确认
     */
    @Column("confirmation_status")
    @ColDefine(type = ColType.INT)
    @Comment("证书确认状态，1-未确认；2-已确认")
    private Integer confirmationStatus;

    /**
     * 原证书ID：
     */
    @Column("old_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("原证书ID")
    private Long oldCertId;

    /**
     * 密钥生效时间：
     */
    @Column("key_not_before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("密钥生效时间")
    private Date keyNotBeforeTime;

    /**
     * 密钥失效时间：
     */
    @Column("key_not_after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("密钥失效时间")
    private Date keyNotAfterTime;
    /**
     * 撤销原因0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；8-解冻；9-权限被收回；10-属性中心出现安全问题
     */
    @Column("revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；" +
            "8-解冻；9-权限被收回；10-属性中心出现安全问题")
    private Integer revokeReason;
    /**
     * 撤销说明
     */
    @Column("revoke_note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("撤销说明")
    private String revokeNote;

    /**
     * 证书关联CRL模板id，
     */
    @Column("crl_temp_id")
    @ColDefine(type = ColType.INT)
    @Comment("证书关联CRL模板id")
    private Long crlTempId;

    /**
     * 证书分片号
     */
    @Column("segment_no")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书分片号")
    private String segmentNo;

    /**
     * 创建时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     * 修改时间
     */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;
    /**
     * 冻结次数，0-未冻结过；x-冻结过，次数为x
     * */
    @Column("frozen_num")
    @ColDefine(type = ColType.INT)
    @Comment("证书冻结次数，0-未冻结过；x-冻结过，次数为x")
    private Integer frozenNum;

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

    /**
     * Returns the stored algorithm code exactly as set. Nothing here restricts it to the codes in
     * the column comment, and it is null when never set or when the column held NULL.
     */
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
     * Stores the given Date reference, not a copy, so later changes made through that same Date
     * object also change this entity's value.
     */
    public void setNotBeforeTime(Date notBeforeTime) {
        this.notBeforeTime = notBeforeTime;
    }

    /**
     * Returns the internal Date reference, so a caller that mutates it alters the entity itself.
     */
    public Date getNotBeforeTime() {
        return notBeforeTime;
    }

    /**
     * Set independently of notBeforeTime. Nothing here checks that the end comes after the start.
     */
    public void setNotAfterTime(Date notAfterTime) {
        this.notAfterTime = notAfterTime;
    }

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
     * Accepts any Integer. CertTypeEnum defines 1, 2 and 3, but nothing here rejects other codes
     * or null.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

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
     * pairCertId and pairCertSn have separate setters, so the caller must keep them describing the
     * same paired certificate.
     */
    public void setPairCertId(Long pairCertId) {
        this.pairCertId = pairCertId;
    }

    public Long getPairCertId() {
        return pairCertId;
    }

    public void setConfirmationStatus(Integer confirmationStatus) {
        this.confirmationStatus = confirmationStatus;
    }

    public Integer getConfirmationStatus() {
        return confirmationStatus;
    }

    /**
     * Holds only the id of the earlier certificate. No entity is loaded or linked by this class.
     */
    public void setOldCertId(Long oldCertId) {
        this.oldCertId = oldCertId;
    }

    public Long getOldCertId() {
        return oldCertId;
    }

    public void setKeyNotBeforeTime(Date keyNotBeforeTime) {
        this.keyNotBeforeTime = keyNotBeforeTime;
    }

    public Date getKeyNotBeforeTime() {
        return keyNotBeforeTime;
    }

    /**
     * Key validity is kept apart from certificate validity, so the two date ranges can differ and
     * nothing here compares them.
     */
    public void setKeyNotAfterTime(Date keyNotAfterTime) {
        this.keyNotAfterTime = keyNotAfterTime;
    }

    public Date getKeyNotAfterTime() {
        return keyNotAfterTime;
    }

    /**
     * Stored as the raw integer reason code listed in the column comment. No range check is
     * applied.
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

    public Long getCrlTempId() {
        return crlTempId;
    }

    public void setCrlTempId(Long crlTempId) {
        this.crlTempId = crlTempId;
    }

    /**
     * The segment number is kept as a String, so values compare as text, not as numbers.
     */
    public String getSegmentNo() {
        return segmentNo;
    }

    public void setSegmentNo(String segmentNo) {
        this.segmentNo = segmentNo;
    }

    /**
     * Nothing in this class fills gmtCreate or gmtModified. Both stay null until a caller sets
     * them.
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

    public String getPairCertSn() {
        return pairCertSn;
    }

    public void setPairCertSn(String pairCertSn) {
        this.pairCertSn = pairCertSn;
    }

    /**
     * 0 means never frozen. As an Integer it is null on a fresh object, so incrementing it without
     * a null check throws NullPointerException on unboxing.
     */
    public Integer getFrozenNum() {
        return frozenNum;
    }

    public void setFrozenNum(Integer frozenNum) {
        this.frozenNum = frozenNum;
    }
}
