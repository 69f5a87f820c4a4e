/*
 * Holds one CA certificate record from the ca_cert table for Nutz Dao: its identity, key and
 * signature parameters, the encoded certificate and chain, its validity window and audit times.
 * Fields bind to columns by name, and @ColDefine gives the types Nutz uses when it creates the
 * table. There is no logic; every accessor reads or writes one field directly.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * ca_cert表对应
 *
 */
@Table("ca_cert")
public class CaCertDO {

    /**
     * 【主键】id
     */
    @Id
    @Column("id")
    @Comment("自增id")
    private Long id;

    /**
     * No width is given for this VARCHAR, so its length is whatever Nutz applies when width is
     * left unset; the same holds for the other VARCHAR columns in this class.
     */
    @Column("cert_dn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书主题")
    private String certDn;

    @Column("cert_sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书序列号")
    private String certSn;

    @Column("public_key_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("公钥算法")
    private String publicKeyAlg;

    /**
     * Integer rather than int, so a record with no key length stays null and can be told apart
     * from a length of 0.
     */
    @Column("private_key_length")
    @ColDefine(type = ColType.INT)
    @Comment("私钥长度")
    private Integer privateKeyLength;

    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法")
    private String signAlg;

    /**
     * The certificate content is held as text in a TEXT column, so it must be in a string
     * encoding rather than raw bytes.
     */
    @Column("cert_info")
    @ColDefine(type = ColType.TEXT)
    @Comment("证书内容")
    private String certInfo;

    /**
     * The certificate chain is also stored as a string; its column type is the same as
     * cert_info.
     */
    @Column("cert_p7b")
    @ColDefine(type = ColType.TEXT)
    @Comment("证书链")
    private String certP7b;

    /**
     * Together with failureTime this bounds the certificate's validity window; nothing in this
     * class checks that the start comes before the end.
     */
    @Column("effective_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("证书生效时间")
    private Timestamp effectiveTime;

    @Column("failure_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("证书失效时间")
    private Timestamp failureTime;

    /**
     * Both audit timestamps are declared not null, but this class assigns neither, so a caller
     * sets them before inserting.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    /**
     * This table names its update column gmt_update, while bks_index uses gmt_modified, so shared
     * code cannot assume a single column name for the update time.
     */
    @Column("gmt_update")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("更新时间")
    private Timestamp gmtUpdate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    public String getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(String publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getCertInfo() {
        // Returns the stored text unchanged; turning it back into a certificate object is left to
        // the caller.
        return certInfo;
    }

    public void setCertInfo(String certInfo) {
        this.certInfo = certInfo;
    }

    public String getCertP7b() {
        // Returns the chain text exactly as it was set, with no parsing or check that it matches
        // certInfo.
        return certP7b;
    }

    public void setCertP7b(String certP7b) {
        this.certP7b = certP7b;
    }

    public Timestamp getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(Timestamp effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public Timestamp getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(Timestamp failureTime) {
        this.failureTime = failureTime;
    }

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Timestamp getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(Timestamp gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }
}
