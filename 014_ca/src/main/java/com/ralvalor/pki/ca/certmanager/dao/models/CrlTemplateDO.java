/*
 * Maps one row of the crl_template table through Nutz annotations. Each private field is bound to
 * a named column and column type, and the @Id field is the key the DAO uses to find and update the
 * row. The class has no logic beyond plain getters, setters and a toString that prints every
 * mapped field. Values such as crlPeriod, queryType or crlStatus are therefore stored and returned
 * exactly as callers set them, with no range or code checks.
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
 * <p>Title: CRL模板表</p>
 * <p>Description: CRL模板表</p>
 */
@Table("crl_template")
@Comment("CRL模板表")
public class CrlTemplateDO implements Serializable {

    /** 主键，自增 */
    @Id
    @Column(value = "id")
    @Comment(value = "主键、自增")
    private Long id;

    /** CRL模板名称 */
    @Column(value = "crl_temp_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "CRL模板名称")
    private String crlTempName;

    /** 用户CA的id */
    @Column(value = "ca_id")
    @ColDefine(type = ColType.INT)
    @Comment(value = "用户CA的id")
    private Long caId;

    /** CRL签名者 */
    @Column(value = "issuer_dn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "CRL签名者")
    private String issuerDn;

    /** CRL分片大小 */
    @Column(value = "crl_max_cert_number")
    @ColDefine(type = ColType.INT)
    @Comment(value = "CRL分片大小")
    private Long crlMaxCertNumber;

    /** CRL发布周期 单位：分钟 */
    @Column(value = "crl_period")
    @ColDefine(type = ColType.INT)
    @Comment(value = "CRL发布周期 单位：分钟")
    private Integer crlPeriod;

    /** DRL分片大小 */
    @Column(value = "drl_period")
    @ColDefine(type = ColType.INT)
    @Comment(value = "DRL分片大小")
    private Integer drlPeriod;

    /** CRL签名算法，对应dic表code字段 */
    @Column(value = "crl_sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "CRL签名算法，对应dic表code字段")
    private String crlSignAlg;

    /** CRL查询方式   1-LDAP查询  2-HTTP查询 */
    @Column(value = "query_type")
    @ColDefine(type = ColType.INT)
    @Comment(value = "CRL查询方式   1-LDAP查询  2-HTTP查询")
    private Integer queryType;

    /** CRL模板状态   0-未关联  1-已关联 */
    @Column(value = "crl_status")
    @ColDefine(type = ColType.INT)
    @Comment(value = "CRL模板状态   0-未关联  1-已关联")
    private Integer crlStatus;

    /** CRL模板描述 */
    @Column(value = "crl_temp_desc")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "CRL模板描述")
    private String crlTempDesc;

    /** 该CRL模板下签发的证书数量统计 */
    @Column(value = "cert_count")
    @ColDefine(type = ColType.INT)
    @Comment(value = "该CRL模板下签发的证书数量统计")
    private Integer certCount;

    /** 创建时间  */
    @Column(value = "gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment(value = "创建时间")
    private Date gmtCreate;

    /** 修改时间 */
    @Column(value = "gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment(value = "修改时间")
    private Date gmtModified;

    /**
     * Null on a newly constructed object until a caller sets it or it is filled from a loaded row.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCrlTempName() {
        return crlTempName;
    }

    /**
     * The name is kept as given; this setter enforces neither uniqueness nor non-null.
     */
    public void setCrlTempName(String crlTempName) {
        this.crlTempName = crlTempName;
    }

    public String getIssuerDn() {
        return issuerDn;
    }

    /**
     * issuerDn is a plain string, not a parsed name, so two spellings of the same distinguished
     * name count as different values.
     */
    public void setIssuerDn(String issuerDn) {
        this.issuerDn = issuerDn;
    }

    public Long getCrlMaxCertNumber() {
        return crlMaxCertNumber;
    }

    /**
     * The field is a Long while its column is declared with ColType.INT; the setter accepts any
     * Long, including null, zero or negative numbers.
     */
    public void setCrlMaxCertNumber(Long crlMaxCertNumber) {
        this.crlMaxCertNumber = crlMaxCertNumber;
    }

    public Integer getCrlPeriod() {
        return crlPeriod;
    }

    /**
     * The unit is minutes, per the field's comment, so 60 means one publication an hour and 1440
     * one a day. Zero or negative values are not rejected here.
     */
    public void setCrlPeriod(Integer crlPeriod) {
        this.crlPeriod = crlPeriod;
    }

    public Integer getDrlPeriod() {
        return drlPeriod;
    }

    public void setDrlPeriod(Integer drlPeriod) {
        this.drlPeriod = drlPeriod;
    }

    public String getCrlSignAlg() {
        return crlSignAlg;
    }

    public void setCrlSignAlg(String crlSignAlg) {
        this.crlSignAlg = crlSignAlg;
    }

    public Integer getQueryType() {
        return queryType;
    }

    /**
     * Any Integer is stored, including values outside the two codes listed on the field.
     */
    public void setQueryType(Integer queryType) {
        this.queryType = queryType;
    }

    public Integer getCrlStatus() {
        return crlStatus;
    }

    /**
     * Like queryType, this status is stored unchecked, and nothing in this class changes it when
     * the template is linked or unlinked.
     */
    public void setCrlStatus(Integer crlStatus) {
        this.crlStatus = crlStatus;
    }

    public String getCrlTempDesc() {
        return crlTempDesc;
    }

    public void setCrlTempDesc(String crlTempDesc) {
        this.crlTempDesc = crlTempDesc;
    }

    public Long getCaId() {
        return caId;
    }

    /**
     * caId refers to a CA record only by id; this setter does not check that the record exists.
     */
    public void setCaId(Long caId) {
        this.caId = caId;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    /**
     * This class never fills timestamps itself; gmtCreate and gmtModified stay null on the object
     * unless a caller sets them.
     */
    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of all fourteen mapped fields, including certCount. String fields
        // are wrapped in single quotes, and a null prints as the word null. For example, id 7 with
        // no name gives CrlTemplateDO{id=7, crlTempName='null', ...}. Dates go through
        // Date.toString, so their text depends on the JVM default time zone.
        return new StringBuilder()
                .append("CrlTemplateDO{")
                .append("id=").append(id)
                .append(", crlTempName='").append(crlTempName).append('\'')
                .append(", caId=").append(caId)
                .append(", issuerDn='").append(issuerDn).append('\'')
                .append(", crlMaxCertNumber=").append(crlMaxCertNumber)
                .append(", crlPeriod=").append(crlPeriod)
                .append(", drlPeriod=").append(drlPeriod)
                .append(", crlSignAlg='").append(crlSignAlg).append('\'')
                .append(", queryType=").append(queryType)
                .append(", crlStatus=").append(crlStatus)
                .append(", crlTempDesc='").append(crlTempDesc).append('\'')
                .append(", certCount=").append(certCount)
                .append(", gmtCreate=").append(gmtCreate)
                .append(", gmtModified=").append(gmtModified)
                .append('}')
                .toString();
    }
}
