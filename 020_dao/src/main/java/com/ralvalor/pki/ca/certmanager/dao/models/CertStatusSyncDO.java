/*
 * Maps one row of the cert_status_sync table through Nutz annotations. Each row ties a status code
 * and an optional revocation reason to certificate ids, with separate id columns for the
 * certificate, the managing certificate, the cross certificate, the sub-CA certificate and the CA
 * certificate. The getters and setters only read and write fields. The nested CertStatusEnum
 * supplies the integer codes written to the status column.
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
 * Description: 证书状态同步表
 */
@Table("cert_status_sync")
@Comment("证书状态同步表")
public class CertStatusSyncDO implements Serializable {

    /**
     * 序列号
     */
    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * Each id column is declared INT while the field is a Long, so stored ids must stay within the
     * database INT range.
     */
    @Column("cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("证书ID")
    private Long certId;

    @Column("manage_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("管理证书ID")
    private Long manageCertId;

    @Column("cross_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("交叉证书ID")
    private Long crossCertId;

    @Column("sub_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("子CA证书ID")
    private Long subCertId;

    @Column("root_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long rootCertId;

    /**
     * Written from CertStatusEnum.value by callers; the setter accepts any integer, so nothing
     * here keeps the value to the two defined codes.
     */
    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("状态,0-正常；1-撤销")
    private Integer status;

    /**
     * Read alongside status; the setter takes any integer, so callers must keep to the codes
     * listed in the column comment.
     */
    @Column("revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；8-解冻；9-权限被收回；10-属性中心出现安全问题")
    private Integer revokeReason;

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
        return this.crossCertId;
    }

    public void setSubCertId(Long subCertId) {
        this.subCertId = subCertId;
    }

    public Long getSubCertId() {
        return this.subCertId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return this.status;
    }

    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtCreate() {
        return this.gmtCreate;
    }

    public Long getRootCertId() {
        return rootCertId;
    }

    public void setRootCertId(Long rootCertId) {
        this.rootCertId = rootCertId;
    }

    /**
     * Description: 证书状态
     */
    public static enum CertStatusEnum {
        /**
         * NORMAL carries 0 and REVOKE carries 1, matching the status column, so a row is marked by
         * setting status to the chosen constant's value.
         */
        NORMAL(0), REVOKE(1), ;
        public int value;

        private CertStatusEnum(int value) {
            this.value = value;
        }
    }

}
