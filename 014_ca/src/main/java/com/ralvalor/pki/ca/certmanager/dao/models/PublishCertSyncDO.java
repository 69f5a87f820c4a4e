/*
 * Maps one row of publish_cert_sync, a publication record that points at certificates through
 * several nullable id columns. The columns cover a user signing certificate, a management entity
 * certificate, a CA certificate, a cross certificate, an outer cross certificate and a sub-CA
 * certificate. issueCertType records the publication method as a bare integer, and gmtCreate holds
 * the creation time. All fields are set independently through plain accessors, with no checks.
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
 * The class declares no constructor, so Java supplies the public no-arg one and every field starts
 * null.
 */
@Table("publish_cert_sync")
@Comment(value = "发布证书同步表")
public class PublishCertSyncDO implements Serializable {

    /**
     * A fixed serialization id keeps serialized instances readable across recompiles while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 主键、自增 */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;
    
    /** 用户签名证书ID  */
    @Column("cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("用户签名证书ID")
    private Long certId;
    
    /** 管理实体签名证书ID  */
    @Column("manage_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("管理实体签名证书ID")
    private Long manageCertId;
    
    /** CA证书ID  */
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long caCertId;
    
    /** 交叉证书ID  */
    @Column("cross_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("交叉证书ID")
    private Long crossCertId;

    /** 外部交叉证书ID  */
    @Column("outer_cross_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("外部交叉证书ID")
    private Long outerCrossCertId;

    /** 子CA证书ID  */
    @Column("sub_ca_id")
    @ColDefine(type = ColType.INT)
    @Comment("子CA证书ID")
    private Long subCaId;

    /** 发布证书方式 */
    @Column("issue_cert_type")
    @ColDefine(type = ColType.INT)
    @Comment("发布证书方式")
    private Integer issueCertType;
    
    /** 创建时间  */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    public void setId(Long id){
        this.id = id ;
    }

    public Long getId(){
        return this.id ;
    }
    /**
     * Each reference setter writes only its own field. Setting certId does not clear manageCertId
     * or the others, so a row can carry several ids at once unless callers prevent it.
     */
    public void setCertId(Long certId){
        this.certId = certId ;
    }

    public Long getCertId(){
        return this.certId ;
    }
    public void setManageCertId(Long manageCertId){
        this.manageCertId = manageCertId ;
    }

    public Long getManageCertId(){
        return this.manageCertId ;
    }
    public void setCaCertId(Long caCertId){
        this.caCertId = caCertId ;
    }

    public Long getCaCertId(){
        return this.caCertId ;
    }
    public void setCrossCertId(Long crossCertId){
        this.crossCertId = crossCertId ;
    }

    public Long getCrossCertId(){
        return this.crossCertId ;
    }
    public void setOuterCrossCertId(Long outerCrossCertId){
        this.outerCrossCertId = outerCrossCertId ;
    }

    public Long getOuterCrossCertId(){
        return this.outerCrossCertId ;
    }
    /**
     * subCaId is held like the other references, as a bare id with no lookup or existence check.
     */
    public void setSubCaId(Long subCaId){
        this.subCaId = subCaId ;
    }

    public Long getSubCaId(){
        return this.subCaId ;
    }

    /**
     * The codes for issueCertType are not defined in this class; any Integer, including null, is
     * stored as given.
     */
    public Integer getIssueCertType() {
        return issueCertType;
    }

    public void setIssueCertType(Integer issueCertType) {
        this.issueCertType = issueCertType;
    }

    /**
     * gmtCreate is not filled automatically here; it stays null on the object unless a caller sets
     * it.
     */
    public void setGmtCreate(Date gmtCreate){
        this.gmtCreate = gmtCreate ;
    }

    public Date getGmtCreate(){
        return this.gmtCreate ;
    }
}
