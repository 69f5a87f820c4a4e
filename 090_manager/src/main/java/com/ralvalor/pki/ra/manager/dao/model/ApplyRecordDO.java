/*
 * Maps one row of apply_record, a log entry that ties an application number to one operation on
 * it. Each entry records the operation type, the application type and status, and the operator who
 * acted. The class is plain data with unchecked setters, so the stored codes are only as valid as
 * the values callers pass in.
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
 * 操作记录 实体类
 */
@Table("apply_record")
public class ApplyRecordDO {
    @Id
    @Column("id")
    @Comment("自增id")
    private Long id;

    /**
     * The application is linked by its number rather than by id, and no uniqueness is declared, so
     * one application can have many rows here.
     */
    @Column("apply_no")
    @ColDefine(type= ColType.VARCHAR, width = 32, notNull = true)
    @Comment("关联申请表no")
    private String applyNo;

    @Column("operate_type")
    @ColDefine(type= ColType.INT, width = 1, notNull = true)
    @Comment("操作类型 1-录入  2-修改  3-审核  4-签发")
    private Integer operateType;

    @Column("apply_type")
    @ColDefine(type= ColType.INT, width = 1, notNull = true)
    @Comment("申请类型  1:证书申请  2:证书更新  3:证书撤销")
    private Integer applyType;

    /**
     * Each row keeps its own copy of the status code, and nothing in this class ties that code to
     * operateType or applyType.
     */
    @Column("apply_status")
    @ColDefine(type= ColType.INT, width = 1, notNull = true)
    @Comment("申请状态  1:待审核  2:审核未通过  3:待签发  4:签发未通过  5:已签发  6:撤销失败   7:已撤销")
    private Integer applyStatus;

    /**
     * The operator's id and the DN of their certificate are both required.
     */
    @Column("admin_id")
    @ColDefine(type= ColType.INT, width = 20, notNull = true)
    @Comment("进行申请状态修改的 操作员id")
    private Long adminId;

    /**
     * The DN is stored as text of up to 256 characters, so the row shows who acted without a
     * lookup in the admin certificate table.
     */
    @Column("admin_cert_dn")
    @ColDefine(type= ColType.VARCHAR, width = 256, notNull = true)
    @Comment("进行申请状态修改的 操作员证书dn")
    private String adminCertDn;

    /**
     * This column is nullable, and no meaning for its values is defined in this class.
     */
    @Column("operate_result")
    @ColDefine(type= ColType.INT, width = 1)
    @Comment("操作结果")
    private Integer operateResult;

    /**
     * The remark is optional and is capped at 1024 characters by the column width.
     */
    @Column("remark")
    @ColDefine(type= ColType.VARCHAR, width = 1024)
    @Comment("备注信息")
    private String remark;

    @Column("gmt_create")
    @ColDefine(type= ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    @Column("gmt_update")
    @ColDefine(type= ColType.DATETIME, notNull = true)
    @Comment("更新时间")
    private Timestamp gmtUpdate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    public Integer getOperateType() {
        return operateType;
    }

    public void setOperateType(Integer operateType) {
        this.operateType = operateType;
    }

    public Integer getApplyType() {
        return applyType;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    public Long getAdminId() {
        return adminId;
    }

    public void setAdminId(Long adminId) {
        this.adminId = adminId;
    }

    public String getAdminCertDn() {
        return adminCertDn;
    }

    public void setAdminCertDn(String adminCertDn) {
        this.adminCertDn = adminCertDn;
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

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Timestamp getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(Timestamp gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    public Integer getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }

    public Integer getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(Integer operateResult) {
        this.operateResult = operateResult;
    }
}
