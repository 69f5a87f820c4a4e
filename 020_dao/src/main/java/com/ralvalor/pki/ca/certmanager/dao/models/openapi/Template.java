/*
 * Maps rows of the template table, which describes certificate templates, to plain objects for the
 * Nutz DAO layer. Each persisted field carries @Column with its database column name, @ColDefine
 * with its SQL type and @Comment with its description, so the annotations rather than the field
 * names decide the schema. The class holds no logic: every accessor only reads or writes one field
 * and never validates, converts or copies its argument. Implementing Serializable lets instances
 * be written and read with Java serialization.
 */
package com.ralvalor.pki.ca.certmanager.dao.models.openapi;

import java.io.Serializable;
import java.sql.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("template")
@Comment("证书模板表")
public class Template implements Serializable {

    /**
     * Java serialization compares this value when reading an instance back, and a mismatch raises
     * InvalidClassException, so it must change together with incompatible field changes.
     */
    private static final long serialVersionUID = 1L;
    //自增
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;
    //CA标识
    @Column("ca_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA标识")
    private Long caId;
    //模板编号
    @Column("code")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("模板编号")
    private String code;
    //模板名称
    @Column("name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("模板名称")
    private String name;
    //证书机制，1-单证；2-双证
    @Column("cert_patterm")
    @ColDefine(type = ColType.INT)
    @Comment("证书机制，1-单证；2-双证")
    private Integer certPatterm;
    //密钥算法，1-RSA；2-SM2
    @Column("key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("密钥算法，1-RSA；2-SM2")
    private Integer keyAlg;
    //密钥长度
    @Column("key_size")
    @ColDefine(type = ColType.INT)
    @Comment("密钥长度")
    private Integer keySize;
    //签名算法，对应dic表code字段
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法，对应dic表code字段")
    private String signAlg;
    //最大有效期
    @Column("max_validity")
    @ColDefine(type = ColType.INT)
    @Comment("最大有效期")
    private Integer maxValidity;
    //模板类型，1-用户证书模板；2-CA证书模板；3-交叉证书模板；4-根CA模板；5-管理实体模板
    @Column("type")
    @ColDefine(type = ColType.INT)
    @Comment("模板类型，1-用户证书模板；2-CA证书模板；3-交叉证书模板；4-根CA模板；5-管理实体模板")
    private Integer type;
    //是否为内置模板，1-否；2-是
    @Column("is_inner")
    @ColDefine(type = ColType.INT)
    @Comment("是否为内置模板，1-否；2-是")
    private Integer isInner;
    //模板状态，1-待启用；2-正常；3-停用
    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("模板状态，1-待启用；2-正常；3-停用")
    private Integer status;
    //备注
    @Column("note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("备注")
    private String note;
    //创建时间
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;
    //修改时间
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    private Integer bound;

    public void setid(Long id) {
        this.id = id;
    }

    public Long getid() {
        return this.id;
    }

    public void setcaId(Long caId) {
        this.caId = caId;
    }

    public Long getcaId() {
        return this.caId;
    }

    public void setcode(String code) {
        this.code = code;
    }

    public String getcode() {
        return this.code;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getname() {
        return this.name;
    }

    /**
     * Stores the certificate pattern code as given; nothing here checks that it is 1 or 2, and
     * null is kept as null.
     */
    public void setcertPatterm(Integer certPatterm) {
        this.certPatterm = certPatterm;
    }

    public Integer getcertPatterm() {
        return this.certPatterm;
    }

    public void setkeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public Integer getkeyAlg() {
        return this.keyAlg;
    }

    /**
     * keySize is kept apart from keyAlg, and no check here ties a size to the chosen algorithm.
     */
    public void setkeySize(Integer keySize) {
        this.keySize = keySize;
    }

    public Integer getkeySize() {
        return this.keySize;
    }

    public void setsignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getsignAlg() {
        return this.signAlg;
    }

    public void setmaxValidity(Integer maxValidity) {
        this.maxValidity = maxValidity;
    }

    public Integer getmaxValidity() {
        return this.maxValidity;
    }

    public void settype(Integer type) {
        this.type = type;
    }

    public Integer gettype() {
        return this.type;
    }

    public void setisInner(Integer isInner) {
        this.isInner = isInner;
    }

    public Integer getisInner() {
        return this.isInner;
    }

    /**
     * Status codes 1, 2 and 3 are not enforced here; any Integer, including null or an
     * out-of-range code, is stored unchanged.
     */
    public void setstatus(Integer status) {
        this.status = status;
    }

    public Integer getstatus() {
        return this.status;
    }

    public void setnote(String note) {
        this.note = note;
    }

    public String getnote() {
        return this.note;
    }

    /**
     * gmtCreate and gmtModified hold java.sql.Date objects mapped to DATETIME columns; the setters
     * keep the passed reference rather than a copy, so later changes to that Date object show
     * through this entity.
     */
    public void setgmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getgmtCreate() {
        return this.gmtCreate;
    }

    public void setgmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public Date getgmtModified() {
        return this.gmtModified;
    }

    /**
     * Returns the bound value, whose field has no column mapping annotation.
     */
    public Integer getBound() {
        return bound;
    }

    public void setBound(Integer bound) {
        this.bound = bound;
    }
}
