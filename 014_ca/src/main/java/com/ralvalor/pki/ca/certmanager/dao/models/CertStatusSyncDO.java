/*
 * Maps one row of the cert_status_sync table: a certificate id; ids of a management, cross, sub-CA
 * and CA certificate; a status code; a revoke reason code; and a creation time. Unlike CertDO, its
 * key uses Nutz's default auto id, so the database supplies it on insert. The nested enum supplies
 * the status codes 0 and 1 used by the status column.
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

@Table("cert_status_sync")
@Comment("证书状态同步表")
public class CertStatusSyncDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Status codes for the status column: NORMAL is 0 and REVOKE is 1. Unlike CertTypeEnum, value
     * is public and mutable, so any code can read or overwrite it directly as well as through
     * setValue.
     */
    public enum CertStatusEnum {
        NORMAL(0),   //正常
        REVOKE(1);  //撤销

        public int value;

        CertStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * 证书ID：
     */
    @Column("cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("证书ID")
    private Long certId;

    /**
     * 管理证书ID：
     */
    @Column("manage_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("管理证书ID")
    private Long manageCertId;

    /**
     * 交叉证书ID：
     */
    @Column("cross_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("交叉证书ID")
    private Long crossCertId;
    /**
     * 子CA证书ID：
     */
    @Column("sub_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("子CA证书ID")
    private Long subCertId;

    /**
     * CA证书ID：
     */
    @Column("root_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long rootCertId;

    /**
     * 状态:0-正常；1-撤销
     */
    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("状态,0-正常；1-撤销")
    private Integer status;

    /**
     * Uses the same reason-code list as CertDO's revoke_reason column. Nothing ties it to status,
     * so a row with status 0 can still carry a reason.
     */
    @Column("revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；" +
            "8-解冻；9-权限被收回；10-属性中心出现安全问题")
    private Integer revokeReason;
    /**
     * 创建时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public Long getCertId() {
        return certId;
    }

    public Long getManageCertId() {
        return manageCertId;
    }

    public void setManageCertId(Long manageCertId) {
        this.manageCertId = manageCertId;
    }

    public void setCrossCertId(Long crossCertId) {
        this.crossCertId = crossCertId;
    }

    public Long getCrossCertId() {
        return crossCertId;
    }


    public void setSubCertId(Long subCertId) {
        this.subCertId = subCertId;
    }

    public Long getSubCertId() {
        return subCertId;
    }


    /**
     * Accepts any Integer. Only 0 and 1 have CertStatusEnum constants.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    /**
     * Nothing here sets the creation time, so it stays null unless a caller provides it before
     * saving.
     */
    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public Long getRootCertId() {
        return rootCertId;
    }

    public void setRootCertId(Long rootCertId) {
        this.rootCertId = rootCertId;
    }
}
