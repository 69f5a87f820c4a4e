/*
 * Maps one row of publish_cert_sync, a sync record that points by id at certificates of several
 * kinds: a user signing certificate, a management-entity signing certificate, a CA certificate, a
 * cross certificate, an outer cross certificate and a sub-CA certificate. Each reference is an
 * independent nullable Long, and the class sets no rule about which of them, or how many, are
 * filled. Only a creation time is kept; unlike the other entities here, there is no modification
 * timestamp.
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
 * <p>
 *     发布证书同步表
 * </p>
 */
@Table("publish_cert_sync")
@Comment("发布证书同步表")
public class PublishCertSyncDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Auto-increment key that the database sets on insert; it is null until then.
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * certId and manageCertId both point at signing certificates, one held by a user and one by a
     * management entity. Keeping them in separate columns lets a row show which kind it
     * references.
     */
    @Column("cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("用户签名证书ID")
    private Long certId;

    @Column("manage_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("管理实体签名证书ID")
    private Long manageCertId;

    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long caCertId;

    @Column("cross_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("交叉证书ID")
    private Long crossCertId;

    @Column("outer_cross_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("外部交叉证书ID")
    private Long outerCrossCertId;

    @Column("sub_ca_id")
    @ColDefine(type = ColType.INT)
    @Comment("子CA证书ID")
    private Long subCaId;

    /**
     * The only timestamp on this row. It is set by the caller, and the setter stores the given
     * Date object itself.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public Long getCertId() {
        return this.certId;
    }

    public void setManageCertId(Long manageCertId) {
        this.manageCertId = manageCertId;
    }

    public Long getManageCertId() {
        return this.manageCertId;
    }

    public void setCaCertId(Long caCertId) {
        this.caCertId = caCertId;
    }

    public Long getCaCertId() {
        return this.caCertId;
    }

    public void setCrossCertId(Long crossCertId) {
        this.crossCertId = crossCertId;
    }

    public Long getCrossCertId() {
        return this.crossCertId;
    }

    public void setOuterCrossCertId(Long outerCrossCertId) {
        this.outerCrossCertId = outerCrossCertId;
    }

    public Long getOuterCrossCertId() {
        return this.outerCrossCertId;
    }

    public void setSubCaId(Long subCaId) {
        this.subCaId = subCaId;
    }

    public Long getSubCaId() {
        return this.subCaId;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtCreate() {
        return this.gmtCreate;
    }
}
