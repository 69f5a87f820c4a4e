/*
 * Maps one row of the apply_freeze table for Nutz Dao. Each annotated field is bound to the named
 * column, and the @ColDefine types, widths and notNull flags give the column definitions Nutz uses
 * when it creates the table. A row points back to a general application through applyId. It also
 * records the signing and optional encryption certificate serial numbers, along with the key,
 * validity and template settings of the request. The class only holds state through plain
 * accessors and checks nothing itself, so the not-null columns are enforced by the database when a
 * row is written.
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
 * 冻结申请
 */
@Table("apply_freeze")
public class FreezeApplyDO {
    /**
     * 自增id
     */
    @Id
    @Column("id")
    @Comment("自增id")
    private Long id;

    /**
     * 关联申请表id
     */
    @Column("apply_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("关联申请表id")
    private Long applyId;

    /**
     * 申请类型
     */
    @Column("apply_type")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("申请类型")
    private Integer applyType;

    /**
     * 申请原因
     */
    @Column("apply_reason")
    @ColDefine(type = ColType.VARCHAR, width = 1024)
    @Comment("申请原因")
    private String applyReason;

    /**
     * 签名证书sn
     */
    @Column("sign_sn")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("签名证书sn")
    private String signSn;

    /**
     * 加密证书sn
     */
    @Column("enc_sn")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Comment("加密证书sn")
    private String encSn;

    /**
     * 签名算法
     */
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR, width = 12, notNull = true)
    @Comment("签名算法")
    private String signAlg;

    /**
     * 私钥长度
     */
    @Column("private_key_length")
    @ColDefine(type = ColType.INT, width = 4, notNull = true)
    @Comment("私钥长度")
    private Integer privateKeyLength;

    /**
     * 证书有效期
     */
    @Column("cert_validity")
    @ColDefine(type = ColType.INT, width = 8, notNull = true)
    @Comment("证书有效期 单位:天")
    private Integer certValidity;

    /**
     * 证书模板编号
     */
    @Column("temp_no")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Comment("证书模板编号")
    private String tempNo;

    /**
     * 证书模板参数
     */
    @Column("temp_paras")
    @ColDefine(type = ColType.VARCHAR, width = 1024)
    @Comment("模板参数")
    private String tempParas;

    /**
     * 备注信息
     */
    @Column("remark")
    @ColDefine(type = ColType.VARCHAR, width = 1024)
    @Comment("备注信息")
    private String remark;

    /**
     * Nothing in this class fills in the two timestamps. Both columns are declared not null, so a
     * caller must set them before the row is inserted or the write fails.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    /**
     * This value changes only when setGmtUpdate is called. Saving a changed record writes whatever
     * timestamp this field holds at that moment.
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

    public Long getApplyId() {
        return applyId;
    }

    public void setApplyId(Long applyId) {
        this.applyId = applyId;
    }

    public Integer getApplyType() {
        return applyType;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getSignSn() {
        return signSn;
    }

    /**
     * The serial is stored as given with no length check. A value longer than the 32-character
     * column, or a null for this not-null column, fails only when the row is written.
     */
    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public String getEncSn() {
        return encSn;
    }

    /**
     * Unlike signSn, this column may be null, so a record with only a signing certificate can
     * leave it unset.
     */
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

    /**
     * Stored as given, e.g. 2048. The column is not null, so the field must be set before insert.
     */
    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public Integer getCertValidity() {
        return certValidity;
    }

    /**
     * The column counts days, so a one-year certificate is stored as 365. No range is checked
     * here.
     */
    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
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

    @Override
    public String toString() {
        // Builds a one-line dump of every mapped field in declaration order. String fields are
        // wrapped in single quotes, while numbers and timestamps are not. A null value prints as
        // the text null, so an unset reason appears as applyReason='null'.
        final StringBuilder sb = new StringBuilder("FreezeApplyDO{");
        sb.append("id=").append(id);
        sb.append(", applyId=").append(applyId);
        sb.append(", applyType=").append(applyType);
        sb.append(", applyReason='").append(applyReason).append('\'');
        sb.append(", signSn='").append(signSn).append('\'');
        sb.append(", encSn='").append(encSn).append('\'');
        sb.append(", signAlg='").append(signAlg).append('\'');
        sb.append(", privateKeyLength=").append(privateKeyLength);
        sb.append(", certValidity=").append(certValidity);
        sb.append(", tempNo='").append(tempNo).append('\'');
        sb.append(", tempParas='").append(tempParas).append('\'');
        sb.append(", remark='").append(remark).append('\'');
        // Timestamps print through Timestamp.toString, which includes fractional seconds.
        sb.append(", gmtCreate=").append(gmtCreate);
        sb.append(", gmtUpdate=").append(gmtUpdate);
        // The closing brace matches the opening text passed to the builder constructor.
        sb.append('}');
        return sb.toString();
    }
}
