/*
 * Maps one row of the template table, a certificate template, through Nutz DAO annotations. It
 * holds the owning CA, code and name, single or dual certificate mode, key algorithm and size,
 * signature algorithm, key origin, maximum validity, issuer and custom DN, template kind, status
 * and CRL settings. The fields are nullable wrappers with plain accessors, so the integer codes in
 * the column comments are not checked here. The id uses a plain @Id, which Nutz treats as a
 * generated key. The nested enums name the isInner and certPatterm codes, and those fields take
 * getValue().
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
 * @Title: TemplateDO
 * @ProjectName ca
 * @Description:证书模板
 */
@Table("template")
@Comment("证书模板表")
public class TemplateDO implements Serializable {

    /** 版本序列化 */
    private static final long serialVersionUID = 1L;

    /** 主键 */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /** CA表id */
    @Column("ca_id")
    @Comment("ca表id")
    private Long caId;

    /** 模板编号 */
    @Column("code")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("模板编号")
    private String code;

    /** 模板名称 */
    @Column("name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("模板名称")
    private String name;

    /** 证书机制 1-单证;2-双证 */
    @Column("cert_patterm")
    @ColDefine(type = ColType.INT)
    @Comment("证书机制，1-单证；2-双证")
    private Integer certPatterm;

    /** 密钥算法 1-RSA;2-SM2 */
    @Column("key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("密钥算法，1-RSA；2-SM2")
    private Integer keyAlg;

    /** 密钥长度 */
    @Column("key_size")
    @ColDefine(type = ColType.INT)
    @Comment("密钥长度")
    private Integer keySize;

    /** 签名算法 对应dic表code字段 */
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法，对应dic表code字段")
    private String signAlg;

    /** 密钥产生位置 1-密钥管理中心;2-终端实体 */
    @Column("key_location")
    @ColDefine(type = ColType.INT)
    @Comment("密钥产生位置，1-密钥管理中心，2-终端实体")
    private Integer keyLocation;

    /** 最大有效期 */
    @Column("max_validity")
    @ColDefine(type = ColType.INT)
    @Comment("最大有效期")
    private Integer maxValidity;

    /** 签发者证书主体 */
    @Column("issuer_dn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签发者证书主体")
    private String issuerDn;

    /** 模板类型,1-用户证书模板;2-CA证书模板;3-交叉证书模板;4-根CA模板;5-管理实体模板;6-服务器证书模板;7-LDAP服务器证书模板;8-OCSP服务器证书模板;9-KM服务器证书模板 */
    @Column("type")
    @ColDefine(type = ColType.INT)
    @Comment("模板类型，1-用户证书模板；2-CA证书模板；3-交叉证书模板；4-根CA模板；5-管理实体模板；" +
            "6-服务器证书模板；7-LDAP服务器证书模板；8-OCSP服务器证书模板；9-KM服务器证书模板")
    private Integer type;

    /** 是否为内置模板，1-否;2-是 */
    @Column("is_inner")
    @ColDefine(type = ColType.INT)
    @Comment("是否为内置模板，1-否；2-是")
    private Integer isInner;

    /** 模板状态，1-待启用；2-正常；3-停用 */
    @Column("status")
    @ColDefine(type = ColType.INT )
    @Comment("模板状态，1-待启用；2-正常；3-停用")
    private Integer status;

    /** 备注 */
    @Column("note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("备注")
    private String note;

    /** 创建时间 */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /** 修改时间 */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    /** 是否单独开启Crl */
    @Column("open_crl")
    @ColDefine(type = ColType.INT, width = 1)
    @Comment("是否单独开启Crl")
    private Boolean openCrl;

    /** 关联的CRL模板id */
    @Column("crl_temp_id")
    @ColDefine(type = ColType.INT)
    @Comment("关联的CRL模板id")
    private Long crlTempId;

    /** 自定义证书主体 */
    @Column("customize_dn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("自定义证书主体")
    private String customizeDn;

    /** 签发证书类型 */
    @Column("issue_cert_type")
    @ColDefine(type = ColType.INT)
    @Comment("关联的CRL模板id")
    private Integer issueCertType;

    private Integer bound;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public Long getCaId() { return caId; }

    public void setCaId(Long caId) { this.caId = caId; }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCertPatterm() {
        return certPatterm;
    }

    /**
     * Takes 1 for a single certificate or 2 for dual certificates, the same codes as
     * CertPattermEnum.SINGLE and DOUBLE.
     */
    public void setCertPatterm(Integer certPatterm) {
        this.certPatterm = certPatterm;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    /**
     * Code 1 is RSA and 2 is SM2 per the column comment. The size in keySize is stored separately
     * and is not checked against the algorithm.
     */
    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public Integer getKeySize() {
        return keySize;
    }

    public void setKeySize(Integer keySize) {
        this.keySize = keySize;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getKeyLocation() {
        return keyLocation;
    }

    /**
     * Code 1 means the key is produced by the key management centre, and 2 means it is produced by
     * the end entity.
     */
    public void setKeyLocation(Integer keyLocation) {
        this.keyLocation = keyLocation;
    }

    public Integer getMaxValidity() {
        return maxValidity;
    }

    public void setMaxValidity(Integer maxValidity) {
        this.maxValidity = maxValidity;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Template kind, from 1 to 9 per the column comment. For example, 1 is a user template, 2 a CA
     * template, 4 a root CA template and 8 an OCSP server template.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getIsInner() {
        return isInner;
    }

    /**
     * The sense is reversed from a yes/no order: 1 means not built-in and 2 means built-in,
     * matching InnerTypeEnum.NO and YES.
     */
    public void setIsInner(Integer isInner) {
        this.isInner = isInner;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Code 1 means pending, 2 means in use and 3 means disabled. Nothing here enforces moves
     * between these states.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public Integer getBound() {
        return bound;
    }

    public void setBound(Integer bound) {
        this.bound = bound;
    }

    public Boolean getOpenCrl() {
        return openCrl;
    }

    /**
     * Kept in a column declared as INT of width 1, not as a boolean type. Because the field is a
     * wrapper, null is also possible.
     */
    public void setOpenCrl(Boolean openCrl) {
        this.openCrl = openCrl;
    }

    public String getIssuerDn() { return issuerDn; }

    public void setIssuerDn(String issuerDn) { this.issuerDn = issuerDn; }

    public Long getCrlTempId() {
        return crlTempId;
    }

    /**
     * Links the template to a CRL template id. Nothing here checks this value against openCrl.
     */
    public void setCrlTempId(Long crlTempId) {
        this.crlTempId = crlTempId;
    }

    public String getCustomizeDn() { return customizeDn; }

    public void setCustomizeDn(String customizeDn) { this.customizeDn = customizeDn; }

    public Integer getIssueCertType() {
        return issueCertType;
    }

    public void setIssueCertType(Integer issueCertType) {
        this.issueCertType = issueCertType;
    }

    /**
     *  是否为内置模板，1-否;2-是
     */
    public enum InnerTypeEnum{
        /**
         * YES is 2 and NO is 1, declared in that order, so YES has ordinal 0 but value 2. Store
         * getValue(), not ordinal().
         */
        YES(2),
        NO(1);

        int value;

        InnerTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Changes the code of the shared constant for every user in the JVM, not just for one
         * template.
         */
        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * 证书机制,1-单证书,2-双证书
     */
    public enum CertPattermEnum{
        /**
         * SINGLE is 1 and DOUBLE is 2, the codes stored in the cert_patterm column.
         */
        SINGLE(1),
        DOUBLE(2);

        int value;

        CertPattermEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Like the other enum setters, this rewrites the shared constant's code everywhere it is
         * used.
         */
        public void setValue(int value) {
            this.value = value;
        }
    }
}
