/*
 * Maps one row of the apply_update table for a certificate update request, linked by applyId to a
 * parent apply row. Besides the certificate serials, key and validity settings also found in the
 * revoke and recovery mappings, it stores two 0/1 flags that choose whether the key pair and the
 * validity period are renewed, plus optional effective and failure times. All fields are wrapper
 * types reached through plain getters and setters, so unset values stay null.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("apply_update")
public class UpdateApplyDO {

    @Id
    @Column("id")
    @Comment(value = "自增id")
    private Long id;

    @Column("apply_id")
    @ColDefine(type=ColType.INT,width = 20,notNull = true)
    @Comment(value = "关联申请表id")
    private Long applyId;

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

    @Column("private_key_length")
    @ColDefine(type=ColType.INT,width = 4,notNull = true)
    @Comment(value = "私钥长度")
    private Integer privateKeyLength;

    @Column("cert_validity")
    @ColDefine(type=ColType.INT,width = 8,notNull = true)
    @Comment(value = "证书有效期 单位:天")
    private Integer certValidity;

    /**
     * Effective and failure times are nullable DATETIME columns, so both may stay null, unlike the
     * required certValidity day count.
     */
    @Column("effective_time")
    @ColDefine(type=ColType.DATETIME)
    @Comment(value = "证书生效时间")
    private Timestamp effectiveTime;

    @Column("failure_time")
    @ColDefine(type=ColType.DATETIME)
    @Comment(value = "证书失效时间")
    private Timestamp failureTime;

    /**
     * isUpdateKey is a NOT NULL one-digit column whose comment defines 0 as keep the key pair and
     * 1 as update it. The Integer is stored as given, so another value or a null is not caught
     * here.
     */
    @Column("is_update_key")
    @ColDefine(type=ColType.INT,width = 1,notNull = true)
    @Comment(value = "是否更新密钥对  0:不更新  1:更新")
    private Integer isUpdateKey;

    /**
     * isUpdateValidity follows the same 0/1 convention for the validity period and is likewise
     * required at insert.
     */
    @Column("is_update_validity")
    @ColDefine(type=ColType.INT,width = 1,notNull = true)
    @Comment(value = "是否更新有效期  0:不更新  1:更新")
    private Integer isUpdateValidity;

    /**
     * tempParas is a string of up to 1024 characters, and this class does not parse it.
     */
    @Column("temp_paras")
    @ColDefine(type=ColType.VARCHAR,width = 1024)
    @Comment(value = "模板参数")
    private String tempParas;

    @Column("apply_reason")
    @ColDefine(type=ColType.VARCHAR,width = 1024)
    @Comment(value = "申请原因")
    private String applyReason;

    @Column("remark")
    @ColDefine(type=ColType.VARCHAR,width = 1024)
    @Comment(value = "备注信息")
    private String remark;

    /**
     * The audit timestamps are NOT NULL and must be set by the caller.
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

    public Integer getIsUpdateKey() {
        return isUpdateKey;
    }

    public void setIsUpdateKey(Integer isUpdateKey) {
        this.isUpdateKey = isUpdateKey;
    }

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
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

    /**
     * These accessors sit after the timestamps but read and write the isUpdateValidity field
     * declared next to isUpdateKey.
     */
    public Integer getIsUpdateValidity() {
        return isUpdateValidity;
    }

    public void setIsUpdateValidity(Integer isUpdateValidity) {
        this.isUpdateValidity = isUpdateValidity;
    }
}
