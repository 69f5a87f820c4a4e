/*
 * Represents one certificate application row in cert_apply for Nutz Dao. It records who applied,
 * under which template, the requested subject DN, where the request stands in the review and
 * issuance flow, and which operator last changed that state. Links to the user and template tables
 * are kept only as bare numeric ids, so the referenced rows are not loaded with the application.
 * Accessors are plain field reads and writes with no checks.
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
 * Every field below maps to a cert_apply column with the same snake_case name.
 */
@Table("cert_apply")
public class CertApplyDO {

    /**
     * 【主键】id
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * 【字段】apply_no
     */
    @Column("apply_no")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("申请编号")
    private String applyNo;

    /**
     * 【字段】user_id
     */
    @Column("user_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("关联用户表id")
    private Long userId;

    /**
     * 【字段】apply_type
     */
    @Column("apply_type")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("申请类型")
    private Integer applyType;

    /**
     * 【字段】cert_dn
     */
    @Column("cert_dn")
    @ColDefine(type = ColType.VARCHAR, width = 256, notNull = true)
    @Comment("证书主体")
    private String certDn;

    /**
     * 【字段】apply_status
     */
    @Column("apply_status")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("申请状态  1:待审核  2:审核未通过  3:待签发  4:签发未通过  5:已签发  6:撤销失败   7:已撤销")
    private Integer applyStatus;

    /**
     * 【字段】admin_id
     */
    @Column("admin_id")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("进行申请状态修改的 操作员id")
    private Long adminId;

    /**
     * 【字段】admin_cert_dn
     */
    @Column("admin_cert_dn")
    @ColDefine(type = ColType.VARCHAR, width = 256, notNull = true)
    @Comment("进行申请状态修改的 操作员证书dn")
    private String adminCertDn;

    /**
     * 【字段】temp_id
     */
    @Column("temp_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("模板Id")
    private Long tempId;

    /**
     * 【字段】gmt_create
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    /**
     * 【字段】gmt_update
     */
    @Column("gmt_update")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("更新时间")
    private Timestamp gmtUpdate;

    /**
     * 获取 【主键】id
     */
    public Long getId() {
        return id;
    }

    /**
     * 设置 【主键】id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 获取 【字段】apply_no
     */
    public String getApplyNo() {
        // A business number separate from the auto-increment id, limited to 32 characters and
        // required by the column definition.
        return applyNo;
    }

    /**
     * 设置 【字段】apply_no
     */
    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    /**
     * 获取 【字段】user_id
     */
    public Long getUserId() {
        // Only the user's numeric id is kept, so reading the user itself takes a separate query on
        // that id.
        return userId;
    }

    /**
     * 设置 【字段】user_id
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * 获取 【字段】apply_type
     */
    public Integer getApplyType() {
        return applyType;
    }

    /**
     * 设置 【字段】apply_type
     */
    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    /**
     * 获取 【字段】cert_dn
     */
    public String getCertDn() {
        return certDn;
    }

    /**
     * 设置 【字段】cert_dn
     */
    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    /**
     * 获取 【字段】apply_status
     */
    public Integer getApplyStatus() {
        // The status is a bare Integer code; the column comment lists values 1 to 7.
        return applyStatus;
    }

    /**
     * 设置 【字段】apply_status
     */
    public void setApplyStatus(Integer applyStatus) {
        // Accepts any Integer, including null or a code outside 1 to 7; setApplyStatus(8), for
        // example, is stored as given.
        this.applyStatus = applyStatus;
    }

    /**
     * 获取 【字段】admin_id
     */
    public Long getAdminId() {
        // Identifies the operator who last changed the status; it is paired with adminCertDn
        // below.
        return adminId;
    }

    /**
     * 设置 【字段】admin_id
     */
    public void setAdminId(Long adminId) {
        // The setter is independent of setAdminCertDn and setApplyStatus, so nothing here keeps
        // the operator id, operator DN and status consistent with one another.
        this.adminId = adminId;
    }

    /**
     * 获取 【字段】admin_cert_dn
     */
    public String getAdminCertDn() {
        // Holds the operator's certificate DN as text, up to 256 characters per the column
        // definition.
        return adminCertDn;
    }

    /**
     * 设置 【字段】admin_cert_dn
     */
    public void setAdminCertDn(String adminCertDn) {
        this.adminCertDn = adminCertDn;
    }

    /**
     * 获取 【字段】temp_id
     */
    public Long getTempId() {
        // Holds a template id as a bare number; the template row is not loaded with the
        // application.
        return tempId;
    }

    /**
     * 设置 【字段】temp_id
     */
    public void setTempId(Long tempId) {
        this.tempId = tempId;
    }

    /**
     * 获取 【字段】gmt_create
     */
    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    /**
     * 设置 【字段】gmt_create
     */
    public void setGmtCreate(Timestamp gmtCreate) {
        // The column is not null and no default is set in this class, so the caller supplies the
        // creation time before inserting.
        this.gmtCreate = gmtCreate;
    }

    /**
     * 获取 【字段】gmt_update
     */
    public Timestamp getGmtUpdate() {
        return gmtUpdate;
    }

    /**
     * 设置 【字段】gmt_update
     */
    public void setGmtUpdate(Timestamp gmtUpdate) {
        // Stored exactly as passed; nothing here refreshes it automatically when other setters
        // change the record.
        this.gmtUpdate = gmtUpdate;
    }
}
