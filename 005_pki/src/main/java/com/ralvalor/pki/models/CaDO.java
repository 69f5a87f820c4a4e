/*
 * Maps one row of the ca table through Nutz Dao annotations, describing a CA certificate. Each row
 * records its vendor code, hierarchy and CA kind, subject, issuer and serial number, key and
 * signature algorithms, the certificate and chain text, and timestamps. Each field's @Column value
 * gives the database column name and @ColDefine its SQL type. Renaming a Java field alone
 * therefore leaves the table mapping unchanged, while editing an annotation value changes it.
 * Nothing in the class sets gmtCreate or gmtModified, so they stay null unless the caller fills
 * them.
 */
package com.ralvalor.pki.models;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("ca")
@Comment("")
public class CaDO implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @Id
    @Column(value = "id")
    @Comment("主键，自增")
    private Long id;

    @Column(value = "name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("CA厂商信息，对应dic表中的code")
    private String name;

    @Column(value = "base_dn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("BaseDn")
    private String baseDn;

    /**
     * The integer code columns are not constrained in this class, so any Integer is accepted,
     * including null or a value outside the codes listed in the column comments.
     */
    @Column(value = "system_type")
    @ColDefine(type = ColType.INT)
    @Comment("体系类型，1-用户体系 2-管理体系")
    private Integer systemType;

    @Column(value = "type")
    @ColDefine(type = ColType.INT)
    @Comment("CA类型，1-根CA；2-子CA")
    private Integer type;

    @Column(value = "subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("使用者主体")
    private String subject;

    @Column(value = "issuer")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签发者主体")
    private String issuer;

    @Column(value = "sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书序列号")
    private String sn;

    @Column(value = "public_key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("密钥类型1-RSA;2-SM2;3-NIST")
    private Integer publicKeyAlg;

    @Column(value = "sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法，对应dic表中的code")
    private String signAlg;

    /**
     * A plain Integer is used here instead of a boolean, so null or any value other than the two
     * listed codes matches neither state.
     */
    @Column(value = "is_current")
    @ColDefine(type = ColType.INT)
    @Comment("是否为当前最新生效证书；1-是；2-否")
    private Integer isCurrent;

    /**
     * The certificate and chain bodies use TEXT rather than the VARCHAR of the other string
     * columns, because they hold long encoded content.
     */
    @Column(value = "cert")
    @ColDefine(type = ColType.TEXT)
    @Comment("证书内容")
    private String cert;

    @Column(value = "cert_chain")
    @ColDefine(type = ColType.TEXT)
    @Comment("证书链")
    private String certChain;

    @Column(value = "gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    @Column(value = "gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;
    

    
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getBaseDn() {
        return this.baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }
    
    public Integer getSystemType() {
        return this.systemType;
    }

    public void setSystemType(Integer systemType) {
        this.systemType = systemType;
    }
    
    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
    
    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
    
    public String getIssuer() {
        return this.issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
    
    public Integer getPublicKeyAlg() {
        return this.publicKeyAlg;
    }

    public void setPublicKeyAlg(Integer publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }
    
    public String getSignAlg() {
        return this.signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }
    
    public Integer getIsCurrent() {
        return this.isCurrent;
    }

    public void setIsCurrent(Integer isCurrent) {
        this.isCurrent = isCurrent;
    }
    
    public String getCert() {
        return this.cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }
    
    public String getCertChain() {
        return this.certChain;
    }

    public void setCertChain(String certChain) {
        this.certChain = certChain;
    }
    
    public Date getGmtModified() {
        return this.gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }
    
    public Date getGmtCreate() {
        return this.gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * sn is declared among the other columns but its accessors sit last; field order in the class
     * does not affect the Nutz mapping, which goes by the annotations.
     */
    public String getSn() {
        return this.sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        // The output includes the full certificate and chain text, so a logged CaDO can be very
        // long.
        return "CaDO{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", baseDn='" + baseDn + '\'' +
                ", systemType=" + systemType +
                ", type=" + type +
                ", subject='" + subject + '\'' +
                ", issuer='" + issuer + '\'' +
                ", publicKeyAlg=" + publicKeyAlg +
                ", signAlg='" + signAlg + '\'' +
                ", isCurrent=" + isCurrent +
                ", cert='" + cert + '\'' +
                ", certChain='" + certChain + '\'' +
                ", sn='" + sn + '\'' +
                ", gmtModified=" + gmtModified +
                ", gmtCreate=" + gmtCreate +
                '}';
    }
}
