/*
 * Maps one row of outer_cross_cert through Nutz Dao annotations. Each row is a cross certificate
 * issued by an external CA, linked to a local CA certificate through caCertId. The fields hold the
 * certificate's identity (subject, issuer, serial number), its key and signature algorithm, its
 * validity window, and the certificate and chain content as text. The class has no logic: every
 * accessor reads or writes its field directly, with no checks, so callers must fill in consistent
 * values before Nutz inserts or updates the row.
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
 * <p>
 *     外部交叉证书表
 * </p>
 */
@Table("outer_cross_cert")
@Comment("外部交叉CA签发的交叉证书")
public class OuterCrossCertDO implements Serializable {

    /**
     * Fixed serial version id. Keeping it at 1 while fields are added or removed lets older
     * serialized instances still deserialize, with fields that were not in the stream left at
     * null.
     */
    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * Id of the local CA certificate this cross certificate pairs with; nothing in this class
     * checks that such a row exists.
     */
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("本地CA证书ID")
    private Long caCertId;

    @Column("subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书主体")
    private String subject;

    @Column("sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("序列号")
    private String sn;

    @Column("issuer")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签发者主体")
    private String issuer;

    /**
     * 1-RSA；2-SM2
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
    @Comment("签名算法，对应字典表code字段")
    private String signAlg;

    /**
     * beforeTime and afterTime bound the validity period as their column comments describe:
     * beforeTime is the start and afterTime the end, whatever the names suggest.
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
     * Certificate content is held as a String column, so any binary encoding has to be turned into
     * text before it is set here.
     */
    @Column("data")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书内容")
    private String data;

    @Column("cert_chain")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书链内容")
    private String certChain;

    /**
     * gmtCreate and gmtModified are plain fields that this class never stamps, so the code that
     * saves the row must set them.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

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

    /**
     * The Date setters keep the caller's object itself, not a copy, so changing that Date later
     * also changes this entity.
     */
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

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return this.data;
    }

    public void setCertChain(String certChain) {
        this.certChain = certChain;
    }

    public String getCertChain() {
        return this.certChain;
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
