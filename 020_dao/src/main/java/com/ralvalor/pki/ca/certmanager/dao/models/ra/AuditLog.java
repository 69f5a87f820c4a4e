/*
 * Nutz entity for one audit_log row: who performed an operation, from which IP, on which object,
 * with what result, plus the operator's signed data, the auditor's review fields and a server
 * signature. Operator fields describe the action, while the audit fields and the review flag hold
 * the auditor's review of it. Every field has a plain getter and setter and no logic.
 */
package com.ralvalor.pki.ca.certmanager.dao.models.ra;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 审计日志
 *
 */

@Table("audit_log")
@Comment("审计日志")
public class AuditLog implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * The operator is identified three ways: certificate subject, certificate serial number and
     * certificate row id.
     */
    @Column("operator_subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作者主体")
    private String operatorSubject;

    /**
     * Serial number is stored as a string, so its formatting is kept exactly as given.
     */
    @Column("operator_sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作者证书序列号")
    private String operatorSn;

    @Column("operator_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("操作者证书ID")
    private Long operatorCertId;

    /**
     * Holds a code string looked up in the dictionary table's code column, not a display label.
     */
    @Column("operator_type")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("业务类型，对应字典表code字段")
    private String operatorType;

    @Column("ip")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作IP")
    private String ip;

    /**
     * Object type and its identifier are both strings, so numeric ids of the target are stored in
     * text form.
     */
    @Column("operate_object")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作对象")
    private String operateObject;

    @Column("operate_object_id")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作对象标识")
    private String operateObjectId;

    /**
     * Integer outcome: 1 means success and 2 failure; null or any other value is neither.
     */
    @Column("result")
    @ColDefine(type = ColType.INT)
    @Comment("执行结果，1-成功；2-失败")
    private Integer result;

    /**
     * Stored as the unmodified original text, paired with the operator signature in admin_sign.
     */
    @Column("business_data")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作者业务数据原文")
    private String businessData;

    @Column("admin_sign")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作者签名")
    private String adminSign;

    /**
     * The column is is_audit but the Java property is reviewStatus; 1 means not yet reviewed and 2
     * reviewed, so SQL uses the column name and code uses the property name.
     */
    @Column("is_audit")
    @ColDefine(type = ColType.INT)
    @Comment("是否审核，1-未审核；2-已审核")
    private Integer reviewStatus;

    /**
     * Auditor identity mirrors the operator's: subject, serial number and certificate id.
     */
    @Column("audit_subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("审计员主体")
    private String auditSubject;

    @Column("audit_sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("审计员证书序列号")
    private String auditSn;

    /**
     * Declared INT in the column definition while the field is a Long.
     */
    @Column("audit_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("审计员证书ID")
    private Long auditCertId;

    /**
     * Free-text remark attached to the review.
     */
    @Column("note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("审核备注")
    private String note;

    @Column("audit_sign")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("审计员签名")
    private String auditSign;

    /**
     * Signature made by the server, with caServerCertId naming the CA server certificate row it
     * belongs to.
     */
    @Column("server_sign")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("服务器签名")
    private String serverSign;

    @Column("ca_server_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA服务器证书ID")
    private Long caServerCertId;

    /**
     * java.util.Date here, written as a DATETIME column, so time of day is kept.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     * Modification time; nothing in this class updates it, so whoever changes a row must set it.
     */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    /**
     * Accessors below are plain field reads and writes with no validation, so codes such as result
     * and reviewStatus are not range-checked here.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setOperatorSubject(String operatorSubject) {
        this.operatorSubject = operatorSubject;
    }

    public String getOperatorSubject() {
        return this.operatorSubject;
    }

    public void setOperatorSn(String operatorSn) {
        this.operatorSn = operatorSn;
    }

    public String getOperatorSn() {
        return this.operatorSn;
    }

    public void setOperatorCertId(Long operatorCertId) {
        this.operatorCertId = operatorCertId;
    }

    public Long getOperatorCertId() {
        return this.operatorCertId;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getOperatorType() {
        return this.operatorType;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return this.ip;
    }

    public void setOperateObject(String operateObject) {
        this.operateObject = operateObject;
    }

    public String getOperateObject() {
        return this.operateObject;
    }

    public void setOperateObjectId(String operateObjectId) {
        this.operateObjectId = operateObjectId;
    }

    public String getOperateObjectId() {
        return this.operateObjectId;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Integer getResult() {
        return this.result;
    }

    public void setBusinessData(String businessData) {
        this.businessData = businessData;
    }

    public String getBusinessData() {
        return this.businessData;
    }

    public void setAdminSign(String adminSign) {
        this.adminSign = adminSign;
    }

    public String getAdminSign() {
        return this.adminSign;
    }

    public Integer getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(Integer reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public void setAuditSubject(String auditSubject) {
        this.auditSubject = auditSubject;
    }

    public String getAuditSubject() {
        return this.auditSubject;
    }

    public void setAuditSn(String auditSn) {
        this.auditSn = auditSn;
    }

    public String getAuditSn() {
        return this.auditSn;
    }

    public void setAuditCertId(Long auditCertId) {
        this.auditCertId = auditCertId;
    }

    public Long getAuditCertId() {
        return this.auditCertId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    public void setAuditSign(String auditSign) {
        this.auditSign = auditSign;
    }

    public String getAuditSign() {
        return this.auditSign;
    }

    public void setServerSign(String serverSign) {
        this.serverSign = serverSign;
    }

    public String getServerSign() {
        return this.serverSign;
    }

    public void setCaServerCertId(Long caServerCertId) {
        this.caServerCertId = caServerCertId;
    }

    public Long getCaServerCertId() {
        return this.caServerCertId;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtCreate() {
        return this.gmtCreate;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public Date getGmtModified() {
        return this.gmtModified;
    }

}
