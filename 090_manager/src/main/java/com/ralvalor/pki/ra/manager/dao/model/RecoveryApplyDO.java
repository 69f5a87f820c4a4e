/*
 * Maps one row of the apply_recovery table through Nutz Dao annotations. A row holds a recovery
 * request linked by applyId to a parent apply row, the serial numbers of its signing certificate
 * and optional encryption certificate, key and validity settings, and audit times. Values move
 * only through plain getters and setters with no checks, so any rule sits in the column
 * definitions or in callers. toString renders every field for logs.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("apply_recovery")
public class RecoveryApplyDO {

    @Id
    @Column("id")
    @Comment("自增id")
    private long id;

    @Column("apply_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("关联申请表id")
    private long applyId;

    /**
     * The sign serial is NOT NULL and at most 32 characters in the column definition, while encSn
     * below allows null, so a row can hold a signing certificate alone.
     */
    @Column("sign_sn")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("签名证书sn")
    private String signSn;

    @Column("enc_sn")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Comment("加密证书sn")
    private String encSn;

    @Column("apply_reason")
    @ColDefine(type = ColType.VARCHAR, width = 1024)
    @Comment("申请原因")
    private String applyReason;

    /**
     * Both timestamps are NOT NULL columns and nothing here sets them, so the caller must fill
     * gmtCreate and gmtUpdate before insert.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    @Column("gmt_update")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("更新时间")
    private Timestamp gmtUpdate;

    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR, width = 12, notNull = true)
    @Comment("签名算法")
    private String signAlg;

    /**
     * Key length and validity are primitive ints, so an unset value is stored as 0 and is not
     * rejected by the NOT NULL constraint. The column comment gives validity in days.
     */
    @Column("private_key_length")
    @ColDefine(type = ColType.INT, width = 4, notNull = true)
    @Comment("私钥长度")
    private int privateKeyLength;

    @Column("cert_validity")
    @ColDefine(type = ColType.INT, width = 8, notNull = true)
    @Comment("证书有效期 单位:天")
    private int certValidity;

    @Column("remark")
    @ColDefine(type = ColType.VARCHAR, width = 1024)
    @Comment("备注信息")
    private String remark;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getApplyId() {
        return applyId;
    }

    public void setApplyId(long applyId) {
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

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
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

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public int getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(int privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public int getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(int certValidity) {
        this.certValidity = certValidity;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, and a null string prints as 'null' (for example
        // encSn='null'), while numbers and timestamps print bare. The output starts with
        // RecoveryApplyDO{ and ends with }.
        final StringBuilder sb = new StringBuilder("RecoveryApplyDO{");
        sb.append("id=").append(id);
        sb.append(", applyId=").append(applyId);
        sb.append(", signSn='").append(signSn).append('\'');
        sb.append(", encSn='").append(encSn).append('\'');
        sb.append(", applyReason='").append(applyReason).append('\'');
        sb.append(", gmtCreate=").append(gmtCreate);
        sb.append(", gmtUpdate=").append(gmtUpdate);
        sb.append(", signAlg='").append(signAlg).append('\'');
        sb.append(", privateKeyLength=").append(privateKeyLength);
        sb.append(", certValidity=").append(certValidity);
        sb.append(", remark='").append(remark).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
