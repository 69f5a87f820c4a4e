/*
 * Maps one row of the sub_ca_cert table to a Java object through Nutz annotations, so the Nutz Dao
 * can read and write a sub CA's certificate record. Each row links by plain numeric ID to its
 * owning sub CA, a CA certificate and a certificate template, and holds the certificate's subject,
 * serial number, issuer, key and signature algorithms, validity window, revocation state and full
 * content as text. Every accessor only stores or returns its field, so any check on codes, ranges
 * or date order must be done by whoever fills the object.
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
 * 子CA证书实体
 *
 */
@Table("sub_ca_cert")
@Comment("子CA证书")
public class SubCaCertDO implements Serializable {

    /**
     * Java serialization compares this ID when reading an instance back, so it must change if the
     * field layout changes in a way old data cannot match.
     */
    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * Holds a SubCaDO id by value only; no relation annotation ties the two, so keeping the link
     * valid is up to callers.
     */
    @Column("sub_ca_id")
    @ColDefine(type = ColType.INT)
    @Comment("所属子CA")
    private Long subCaId;

    /**
     * A plain ID with no relation annotation, so nothing here checks that the referenced
     * certificate exists.
     */
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long caCertId;

    @Column("subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("主体")
    private String subject;

    @Column("sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("序列号")
    private String sn;

    @Column("issuer")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签发者")
    private String issuer;

    /**
     * Only codes 1 and 2 are defined by the column comment, but any Integer, including null, is
     * stored as given.
     */
    @Column("public_key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("公钥算法，1-RSA；2-SM2")
    private Integer publicKeyAlg;

    /**
     * No unit or allowed sizes are enforced here; the value is copied to the column unchanged.
     */
    @Column("private_key_size")
    @ColDefine(type = ColType.INT)
    @Comment("私钥长度")
    private Integer privateKeySize;

    /**
     * Stores the dictionary code string rather than an algorithm object, so lookups against the
     * dictionary table are needed to interpret it.
     */
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法，对应字典表code字段")
    private String signAlg;

    /**
     * Start of validity; nothing in this class checks that it is earlier than afterTime.
     */
    @Column("before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("生效时间")
    private Date beforeTime;

    @Column("after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("失效时间")
    private Date afterTime;

    /**
     * Only 1 and 2 are listed, so a record is treated as revoked by value 2, not by a non-null
     * revokeReason.
     */
    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("状态，1-正常；2-撤销；")
    private Integer status;

    @Column("template_id")
    @ColDefine(type = ColType.INT)
    @Comment("证书模板ID")
    private Long templateId;

    /**
     * Codes 0 to 9 follow the listed reasons; 0 is an explicit unspecified reason, while null
     * stores NULL and means no reason was recorded.
     */
    @Column("revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；7-解冻；8-权限被收回；9-属性中心出现安全问题")
    private Integer revokeReason;

    @Column("revoke_note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("撤销说明")
    private String revokeNote;

    /**
     * Certificate content is kept as a String in a VARCHAR column, so binary certificate bytes
     * must be turned into text before setData.
     */
    @Column("data")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书内容")
    private String data;

    /**
     * No annotation fills this on insert; callers must set it themselves.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     * Like gmtCreate, this is not updated automatically when the row changes.
     */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    /**
     * Setters store the given reference as is and getters return it directly, so a mutable Date
     * stays shared between this object and the caller.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setSubCaId(Long subCaId) {
        this.subCaId = subCaId;
    }

    public Long getSubCaId() {
        return subCaId;
    }

    public void setCaCertId(Long caCertId) {
        this.caCertId = caCertId;
    }

    public Long getCaCertId() {
        return caCertId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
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

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getSignAlg() {
        return signAlg;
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

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public Integer getRevokeReason() {
        return revokeReason;
    }

    public String getRevokeNote() {
        return revokeNote;
    }

    public void setRevokeNote(String revokeNote) {
        this.revokeNote = revokeNote;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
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

}
