/*
 * Maps one row of the archive_cert table through Nutz Dao annotations. Each private field is bound
 * by @Column to a column, @ColDefine fixes its SQL type, and @Comment carries the table and column
 * comments. The class only holds state: every method is a plain getter or setter, and toString
 * prints every field. Because @Id is declared with auto = false, the caller must assign id before
 * an insert. Most columns match CertDO, plus isRevokeKey and keyRevokedStatus, and a status code
 * that can also mean revoked.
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
 * Binds the class to the archive_cert table. Column names are bound separately on each field, so
 * renaming a Java field does not rename its column.
 */
@Table("archive_cert")
@Comment("归档证书表")
public class ArchiveCertDO implements Serializable {

    /**
     * Fixed at 1, so adding or removing fields does not change the serialized class identity. An
     * older serialized instance still deserializes, and any field it lacks is left null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id:主键.
     */
    @Id(auto = false)
    @Column("id")
    @Comment("主键")
    private Long     id;

    /**
     * caCertId:CA证书ID.
     */
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long     caCertId;

    /**
     * sn:证书序列号.
     */
    @Column("sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书序列号")
    private String   sn;

    /**
     * subject:证书主体DN.
     */
    @Column("subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书主体")
    private String   subject;

    /**
     * issuer:签发者主体.
     */
    @Column("issuer")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签发者主体")
    private String   issuer;

    /**
     * publicKeyAlg:公钥算法
     */
    @Column("public_key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("公钥算法，1-RSA；2-SM2")
    private Integer   publicKeyAlg;

    /**
     * privateKeySize:私钥长度
     */
    @Column("private_key_size")
    @ColDefine(type = ColType.INT)
    @Comment("私钥长度")
    private Integer  privateKeySize;

    /**
     * beforeTime:证书生效时间
     */
    @Column("before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("生效时间")
    private Date     beforeTime;

    /**
     * afterTime:证书失效时间
     */
    @Column("after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("失效时间")
    private Date     afterTime;

    /**
     * signAlg:签名算法，对应字典表code字段
     */
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法，对应字典表code字段")
    private String   signAlg;

    /**
     * type:证书类型，1-单证书；2-签名证书；3-加密证书.
     */
    @Column("type")
    @ColDefine(type = ColType.INT)
    @Comment("证书类型，1-单证书；2-签名证书；3-加密证书")
    private Integer  type;

    /**
     * isRevokeKey:是否撤销密钥，1-是；2-否
     */
    @Column("is_revoke_key")
    @ColDefine(type = ColType.INT)
    @Comment("是否撤销密钥，1-是；2-否")
    private Integer  isRevokeKey;

    /**
     * templateId:模板ID
     */
    @Column("template_id")
    @ColDefine(type = ColType.INT)
    @Comment("证书模板ID")
    private Long     templateId;

    /**
     * pairCertId:配对证书ID
     */
    @Column("pair_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("配对证书ID")
    private Long     pairCertId;

    /**
     * pairCertSn:配对证书sn
     */
    @Column("pair_cert_sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("配对证书sn")
    private String   pairCertSn;

    /**
     * status:归档证书原状态，1=正常;2-冻结;3-撤销
     */
    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("归档证书原状态，1=正常;2-冻结;3-撤销")
    private Integer  status;

    /**
     * oldCertId:原证书ID.
     */
    @Column("old_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("原证书ID")
    private Long     oldCertId;

    /**
     * keyRevokedStatus:密钥是否撤销，1-未撤销,2--已撤销
     */
    @Column("key_revoked_status")
    @ColDefine(type = ColType.INT)
    @Comment("密钥撤销状态，1-未撤销；2-已撤销")
    private Integer  keyRevokedStatus;

    /**
     * keyNotAfterTime:密钥时间.
     */
    @Column("key_not_after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("密钥生效时间")
    private Date     keyNotAfterTime;

    /**
     * keyNotBeforeTime:密钥时间.
     */
    @Column("key_not_before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("密钥失效时间")
    private Date     keyNotBeforeTime;

    /**
     * revokeReason:证书撤销原因.
     */
    @Column("revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；" +
            "4-证书被更换；5-不再需要证书；6-冻结；7-解冻；8-权限被收回；9-属性中心出现安全问题")
    private Integer  revokeReason;

    /**
     * revokeNote:证书撤销说明.
     */
    @Column("revoke_note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("撤销说明")
    private String   revokeNote;

    /**
     * confirmationStatus:证书确认状态，1-未确认；2-已确认
     */
    @Column("confirmation_status")
    @ColDefine(type = ColType.INT)
    @Comment("证书确认状态，1-未确认；2-已确认")
    private Integer  confirmationStatus;

    /**
     * 证书冻结次数
     */
    @Column("frozen_num")
    @ColDefine(type = ColType.INT)
    @Comment("证书冻结次数，0-未冻结过；x-冻结过，次数为x")
    private Integer frozenNum;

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
     * Leaves every field null. All state is filled in afterwards, through the setters or directly
     * on the annotated fields.
     */
    public ArchiveCertDO() {
    }

    public Long getId() {
        return id;
    }

    /**
     * The primary key is not generated (auto = false), so a unique id has to be set here before
     * the row is inserted.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Id of the CA certificate that issued this one, held as a Long in the ca_cert_id column.
     */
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

    /**
     * Codes from the column comment: 1 for RSA, 2 for SM2. The value is an Integer, so comparing
     * it with an int literal unboxes it and throws NullPointerException when it is unset.
     */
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
     * Validity start, stored in before_time. CertDO calls the same value notBeforeTime in the
     * column not_before_time, so copying between the two by matching field names would skip this
     * field and afterTime.
     */
    public Date getBeforeTime() {
        return beforeTime;
    }

    /**
     * Stores the caller's Date reference as is. Changing that Date later also changes this entity.
     */
    public void setBeforeTime(Date beforeTime) {
        this.beforeTime = beforeTime;
    }

    public Date getAfterTime() {
        return afterTime;
    }

    public void setAfterTime(Date afterTime) {
        this.afterTime = afterTime;
    }

    /**
     * Holds a code from a dictionary table, not an algorithm name, so it has to be looked up
     * before display.
     */
    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    /**
     * Codes 1 single, 2 signing, 3 encryption. These are the same numbers as CertDO.CertTypeEnum,
     * so that enum's value can be compared with this field.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * 1 means yes and 2 means no. A check that treats 0 as false and anything else as true would
     * read both codes as yes.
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

    /**
     * Id of the partner certificate in a signing and encryption pair. getPairCertSn holds the same
     * link by serial number.
     */
    public Long getPairCertId() {
        return pairCertId;
    }

    public void setPairCertId(Long pairCertId) {
        this.pairCertId = pairCertId;
    }

    public String getPairCertSn() {
        return pairCertSn;
    }

    public void setPairCertSn(String pairCertSn) {
        this.pairCertSn = pairCertSn;
    }

    /**
     * Status the certificate had before it was archived: 1 normal, 2 frozen, 3 revoked. The cert
     * table's status comment lists only 1 and 2.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Id the certificate had in its earlier record, kept so the archived row can be traced back.
     */
    public Long getOldCertId() {
        return oldCertId;
    }

    public void setOldCertId(Long oldCertId) {
        this.oldCertId = oldCertId;
    }

    /**
     * 1 means not revoked and 2 means revoked. This runs the opposite way to isRevokeKey, where 1
     * means yes.
     */
    public Integer getKeyRevokedStatus() {
        return keyRevokedStatus;
    }

    public void setKeyRevokedStatus(Integer keyRevokedStatus) {
        this.keyRevokedStatus = keyRevokedStatus;
    }

    /**
     * End of the key's validity, kept apart from the certificate's own afterTime.
     */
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
     * Reason code whose meaning is listed in the column comment, starting with 0 for an
     * unspecified reason.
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

    /**
     * 1 unconfirmed, 2 confirmed.
     */
    public Integer getConfirmationStatus() {
        return confirmationStatus;
    }

    public void setConfirmationStatus(Integer confirmationStatus) {
        this.confirmationStatus = confirmationStatus;
    }

    /**
     * Count of freezes: 0 means never frozen, and 3 means frozen three times. A null value is not
     * the same as 0, and unboxing it throws.
     */
    public Integer getFrozenNum() {
        return frozenNum;
    }

    public void setFrozenNum(Integer frozenNum) {
        this.frozenNum = frozenNum;
    }

    /**
     * Nothing in this class fills the audit times. They stay null unless the caller sets them.
     */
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
     * Lists all 26 instance fields in declaration order. serialVersionUID is left out.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an empty sn prints as sn='' and a null sn
        // prints as sn='null', the same as the literal text null. Dates print through
        // Date.toString in the JVM's default time zone.
        return "ArchiveCertDO{" +
                "id=" + id +
                ", caCertId=" + caCertId +
                ", sn='" + sn + '\'' +
                ", subject='" + subject + '\'' +
                ", issuer='" + issuer + '\'' +
                ", publicKeyAlg=" + publicKeyAlg +
                ", privateKeySize=" + privateKeySize +
                ", beforeTime=" + beforeTime +
                ", afterTime=" + afterTime +
                ", signAlg='" + signAlg + '\'' +
                ", type=" + type +
                ", isRevokeKey=" + isRevokeKey +
                ", templateId=" + templateId +
                ", pairCertId=" + pairCertId +
                ", pairCertSn='" + pairCertSn + '\'' +
                ", status=" + status +
                ", oldCertId=" + oldCertId +
                ", keyRevokedStatus=" + keyRevokedStatus +
                ", keyNotAfterTime=" + keyNotAfterTime +
                ", keyNotBeforeTime=" + keyNotBeforeTime +
                ", revokeReason=" + revokeReason +
                ", revokeNote='" + revokeNote + '\'' +
                ", confirmationStatus=" + confirmationStatus +
                ", frozenNum=" + frozenNum +
                ", gmtCreate=" + gmtCreate +
                ", gmtModified=" + gmtModified +
                '}';
    }
}
