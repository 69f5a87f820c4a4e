/*
 * Maps one row of the apply_issue table for Nutz Dao. It holds the signing algorithm, key length,
 * validity in days and template parameters requested for issuing a certificate, and ties them to a
 * general application through applyId. Every field is set and read through its own accessor with
 * no checks, so the width and not-null limits declared in @ColDefine apply only where the database
 * enforces them. Unlike the freeze record, it stores no certificate serial numbers or template
 * number. It has no toString override, so logging an instance shows only the default class name
 * and hash.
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
 * 证书签发申请
 */
@Table("apply_issue")
public class IssueApplyDO {

    /**
     * 主键、自增
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * 关联申请表id
     */
    @Column("apply_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("关联申请表id")
    private Long applyId;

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
     * 申请原因
     */
    @Column("apply_reason")
    @ColDefine(type = ColType.VARCHAR, width = 1024)
    @Comment("申请原因")
    private String applyReason;

    /**
     * 模板参数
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
     * 创建时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    /**
     * 更新时间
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

    /**
     * Takes the id of the parent application row. A null here fails only at insert, because the
     * column is not null.
     */
    public void setApplyId(Long applyId) {
        this.applyId = applyId;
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

    /**
     * The value is a count of days, e.g. 730 for two years. Nothing here checks that it is
     * positive.
     */
    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getTempParas() {
        return tempParas;
    }

    /**
     * The parameters are kept as one opaque string of up to 1024 characters, and this class does
     * not parse them.
     */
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

    /**
     * This class does not set the timestamps. Assign both before inserting, because their columns
     * are not null.
     */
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
