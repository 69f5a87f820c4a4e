/*
 * Maps one row of the ra_cert table for Nutz Dao. Each row holds a certificate together with the
 * data needed to use its key: the security module key index and private key access code, the
 * certificate content and chain, and the id of the issuing CA certificate. Per its column comment,
 * pairCertIndex identifies a pair of certificates, and certType tells a single, signing or
 * encryption certificate apart. Like the other records, it only stores and returns values. Widths
 * and not-null rules come from @ColDefine and are enforced by the database.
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
 * ra证书
 */
@Table("ra_cert")
public class RaCertDO {

    /**
     * 主键、自增
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * 证书索引
     * <p>
     * 唯一确定一对证书
     */
    @Column("pair_cert_index")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("证书索引 唯一确定一对证书")
    private Long pairCertIndex;

    /**
     * 签发用户证书的CA证书的ID
     */
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("签发用户证书的CA证书的ID")
    private Long caCertId;

    /**
     * 证书主体
     */
    @Column("cert_dn")
    @ColDefine(type = ColType.VARCHAR, width = 256, notNull = true)
    @Comment("证书主体")
    private String certDn;

    /**
     * 证书sn
     */
    @Column("cert_sn")
    @ColDefine(type = ColType.VARCHAR, width = 16, notNull = true)
    @Comment("证书sn")
    private String certSn;

    /**
     * 证书类型
     */
    @Column("cert_type")
    @ColDefine(type = ColType.INT, width = 1)
    @Comment("证书类型  1:单证  2:签名证书   3:加密证书")
    private Integer certType;

    /**
     * 签名算法
     */
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR, width = 12, notNull = true)
    @Comment("签名算法")
    private String signAlg;

    /**
     * 密钥长度
     */
    @Column("private_key_length")
    @ColDefine(type = ColType.INT, width = 4, notNull = true)
    @Comment("密钥长度")
    private Integer privateKeyLength;

    /**
     * 密钥索引
     */
    @Column("hsm_key_index")
    @ColDefine(type = ColType.INT, width = 3, notNull = true)
    @Comment("密钥索引")
    private Integer hsmKeyIndex;

    /**
     * 私钥访问控制码
     */
    @Column("hsm_pri_key_pin")
    @ColDefine(type = ColType.VARCHAR, width = 12, notNull = true)
    @Comment("私钥访问控制码")
    private String hsmPriKeyPin;

    /**
     * 证书内容
     */
    @Column("cert_info")
    @ColDefine(type = ColType.VARCHAR, width = 4096)
    @Comment("证书内容")
    private String certInfo;

    /**
     * 证书公钥算法
     */
    @Column("public_key_alg")
    @ColDefine(type = ColType.VARCHAR, width = 12)
    @Comment("证书公钥算法")
    private String publicKeyAlg;

    /**
     * 证书链
     */
    @Column("cert_p7b")
    @ColDefine(type = ColType.VARCHAR, width = 4096)
    @Comment("证书链")
    private String certP7b;

    /**
     * No timestamp is set automatically. Both must be assigned before insert, because the columns
     * are not null.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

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

    /**
     * This column is optional and may be left null, unlike signAlg.
     */
    public String getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(String publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    /**
     * Rows of one pair carry the same index, with certType separating the signing and encryption
     * halves. A single certificate (type 1) still needs an index, since the column is not null.
     */
    public Long getPairCertIndex() {
        return pairCertIndex;
    }

    public void setPairCertIndex(Long pairCertIndex) {
        this.pairCertIndex = pairCertIndex;
    }

    /**
     * Holds the id of the CA certificate that signed this one. It is required on insert.
     */
    public Long getCaCertId() {
        return caCertId;
    }

    public void setCaCertId(Long caCertId) {
        this.caCertId = caCertId;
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

    public Integer getCertType() {
        return certType;
    }

    /**
     * Expects 1, 2 or 3 as listed in the column comment. The column allows null, and nothing here
     * checks the range.
     */
    public void setCertType(Integer certType) {
        this.certType = certType;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public Integer getHsmKeyIndex() {
        return hsmKeyIndex;
    }

    /**
     * Required on insert together with hsmPriKeyPin. Both are stored as given, with no check.
     */
    public void setHsmKeyIndex(Integer hsmKeyIndex) {
        this.hsmKeyIndex = hsmKeyIndex;
    }

    public String getHsmPriKeyPin() {
        return hsmPriKeyPin;
    }

    /**
     * The code is held as a plain string of up to 12 characters, and the getter returns it
     * unchanged.
     */
    public void setHsmPriKeyPin(String hsmPriKeyPin) {
        this.hsmPriKeyPin = hsmPriKeyPin;
    }

    public String getCertInfo() {
        return certInfo;
    }

    /**
     * Holds the certificate content as text of up to 4096 characters. The limit applies only when
     * the row is written.
     */
    public void setCertInfo(String certInfo) {
        this.certInfo = certInfo;
    }

    public String getCertP7b() {
        return certP7b;
    }

    /**
     * The chain is kept apart from certInfo in a column of the same 4096 width, and it may be
     * null.
     */
    public void setCertP7b(String certP7b) {
        this.certP7b = certP7b;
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
