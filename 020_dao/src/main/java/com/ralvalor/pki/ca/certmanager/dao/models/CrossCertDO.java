/*
 * Maps one row of the cross_cert table, describing a cross certificate issued by this CA. It holds
 * the issuing CA certificate id, subject, serial number, issuer, key and signature algorithms,
 * validity window, status, encoded content, template, revocation details and timestamps. Nutz
 * persists the fields from their annotations. The getters and setters pass values through
 * unchanged, so every code range listed in the column comments is kept only by callers.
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
 * 本CA签发的交叉证书
 *
 */
@Table("cross_cert")
@Comment("本CA签发的交叉证书")
public class CrossCertDO implements Serializable{

    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * Declared as an INT column though held as a Long, so the referenced CA certificate id must
     * fit the database INT range; the same holds for templateId.
     */
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long caCertId;

    @Column("subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书主体")
    private String subject;

    /**
     * The serial number sits in a VARCHAR column as a String, so its exact text form, not a
     * numeric value, is what the column holds.
     */
    @Column("sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("序列号")
    private String sn;

    @Column("issuer")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签发者主体")
    private String issuer;

    /**
     * privateKeySize below holds the key length for whichever algorithm code this column names.
     */
    @Column("public_key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("公钥算法；1-RSA；2-SM2")
    private Integer publicKeyAlg;

    @Column("private_key_size")
    @ColDefine(type = ColType.INT)
    @Comment("私钥长度")
    private Integer privateKeySize;

    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法，对应dic表code字段")
    private String signAlg;

    @Column("before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("生效时间")
    private Date beforeTime;

    @Column("after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("失效时间")
    private Date afterTime;

    /**
     * Uses 1 for normal and 2 for revoked, unlike the 0 and 1 of CertStatusSyncDO, so
     * CertStatusEnum values cannot be stored here unchanged.
     */
    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("状态；1-正常；2-撤销")
    private Integer status;

    /**
     * Certificate content is kept as a String in a VARCHAR column, so binary certificate data must
     * be put into a text encoding before it is set.
     */
    @Column("data")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书内容")
    private String data;

    @Column("template_id")
    @ColDefine(type = ColType.INT)
    @Comment("证书模板ID")
    private Long templateId;

    /**
     * revokeReason and revokeNote belong with a revoked status, but the setters do not tie them
     * together, so updating one does not clear or change the others.
     */
    @Column("revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；7-解冻；8-权限被收回；9-属性中心出现安全问题")
    private Integer revokeReason;

    @Column("revoke_note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("撤销说明")
    private String revokeNote;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     * gmtCreate and gmtModified are plain fields with no automatic timestamping in this class, so
     * callers set them.
     */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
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

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return this.sn;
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

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getSignAlg() {
        return this.signAlg;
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

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return this.status;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return this.data;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public Integer getRevokeReason() {
        return this.revokeReason;
    }

    public String getRevokeNote() {
        return revokeNote;
    }

    public void setRevokeNote(String revokeNote) {
        this.revokeNote = revokeNote;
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

}
