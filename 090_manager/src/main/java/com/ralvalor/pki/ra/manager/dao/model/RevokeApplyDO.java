/*
 * Maps one row of the apply_revoke table for a certificate revocation request, linked by applyId
 * to a parent apply row. A row carries the certificate serials, key and validity settings, an
 * integer revoke reason, template parameters and audit times. Every numeric field is a wrapper
 * type, so an unset value stays null and reaches the database as null, where the NOT NULL columns
 * refuse it on insert.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("apply_revoke")
public class RevokeApplyDO {

    @Id
    @Column("id")
    @Comment(value = "自增id")
    private Long id;

    @Column("apply_id")
    @ColDefine(type=ColType.INT,width = 20,notNull = true)
    @Comment(value = "关联申请表id")
    private Long applyId;

    /**
     * signSn is required (NOT NULL, up to 32 characters), while encSn may be null.
     */
    @Column("sign_sn")
    @ColDefine(type=ColType.VARCHAR,width = 32,notNull = true)
    @Comment(value = "签名证书sn")
    private String signSn;

    @Column("enc_sn")
    @ColDefine(type=ColType.VARCHAR,width = 32)
    @Comment(value = "加密证书sn")
    private String encSn;

    @Column("sign_alg")
    @ColDefine(type=ColType.VARCHAR,width = 12,notNull = true)
    @Comment(value = "签名算法")
    private String signAlg;

    /**
     * privateKeyLength and certValidity must be non-null before insert; the column comment counts
     * certValidity in days.
     */
    @Column("private_key_length")
    @ColDefine(type=ColType.INT,width = 4,notNull = true)
    @Comment(value = "私钥长度")
    private Integer privateKeyLength;

    @Column("cert_validity")
    @ColDefine(type=ColType.INT,width = 8,notNull = true)
    @Comment(value = "证书有效期 单位:天")
    private Integer certValidity;

    /**
     * Template parameters are kept as one string of up to 1024 characters, and this class does not
     * parse or check its inner format.
     */
    @Column("temp_paras")
    @ColDefine(type=ColType.VARCHAR,width = 1024)
    @Comment(value = "模板参数")
    private String tempParas;

    /**
     * The revoke reason is a one-digit NOT NULL integer column, so setRevokeReason must receive a
     * non-null code before insert. No range check is made here.
     */
    @Column("revoke_reason")
    @ColDefine(type=ColType.INT,width = 1,notNull = true)
    @Comment(value = "撤销原因")
    private Integer revokeReason;

    @Column("apply_reason")
    @ColDefine(type=ColType.VARCHAR,width = 1024)
    @Comment(value = "申请原因")
    private String applyReason;

    @Column("remark")
    @ColDefine(type=ColType.VARCHAR,width = 1024)
    @Comment(value = "备注信息")
    private String remark;

    /**
     * gmtCreate and gmtUpdate are NOT NULL and are left to the caller to set on create and on each
     * update.
     */
    @Column("gmt_create")
    @ColDefine(type=ColType.DATETIME,notNull = true)
    @Comment(value = "创建时间")
    private Timestamp gmtCreate;

    @Column("gmt_update")
    @ColDefine(type=ColType.DATETIME,notNull = true)
    @Comment(value = "更新时间")
    private Timestamp gmtUpdate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getApplyId() {
        return applyId;
    }

    public void setApplyId(Long applyId) {
        this.applyId = applyId;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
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

    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
