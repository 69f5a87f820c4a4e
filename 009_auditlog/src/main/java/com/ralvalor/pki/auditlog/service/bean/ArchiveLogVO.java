/*
 * Holds the full detail of one archived audit log for display. It has no @ExcelCell annotations,
 * and every time field is a String the caller formats. Coded fields come paired with a String
 * description that is set separately. Of the AuditLogDO columns it drops operatorCertId,
 * auditCertId, auditSign, serverCertId and serverSign, so operateSign is the only signature it
 * carries.
 */
package com.ralvalor.pki.auditlog.service.bean;

import java.io.Serializable;

/**
 * @ClassName ：ArchiveLogVO
 * @Description 归档审计日志详情视图
 */
public class ArchiveLogVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 审计日志ID
     */
    private Long id;

    /**
     * 操作员证书主体
     */
    private String operatorSubject;

    /**
     * 操作员证书序列号
     */
    private String operatorSn;

    /**
     * 操作类型，详见AuditLogOperatorTypeEnum
     */
    private String operatorType;

    /**
     * 操作类型描述
     */
    private String operatorTypeString;

    /**
     * 操作客户端IP
     */
    private String operateClientIp;

    /**
     * 操作内容
     */
    private String operateContent;

    /**
     * 操作修改明细
     */
    private String operateModifyDetail;

    /**
     * 操作员签名
     */
    private String operateSign;

    /**
     * 操作结果，详见AuditLogResultEnum
     */
    private Integer operateResult;

    /**
     * 操作结果描述
     */
    private String operateResultString;

    /**
     * 操作时间
     */
    private String operateTime;

    /**
     * 是否已审核，详见AuditLogIsAuditEnum
     */
    private Integer isAudit;

    /**
     * 审核状态描述
     */
    private String isAuditString;

    /**
     * 验签结果，详见AuditLogIsVerifyEnum
     */
    private Integer isVerify;

    /**
     * 验签结果描述
     */
    private String isVerifyString;

    /**
     * 审计员证书主体
     */
    private String auditSubject;

    /**
     * 审计员证书序列号
     */
    private String auditSn;

    /**
     * 审核备注
     */
    private String auditNote;

    /**
     * 审核时间
     */
    private String auditTime;

    /**
     * 审计客户端IP
     */
    private String auditClientIp;

    /**
     * 归档时间
     */
    private String archiveTime;

    /**
     * No mapping annotations, so nothing here ties this id to a table; the caller sets it.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOperatorSubject() {
        return operatorSubject;
    }

    public void setOperatorSubject(String operatorSubject) {
        this.operatorSubject = operatorSubject;
    }

    /**
     * Operator serial number, which neither list view has.
     */
    public String getOperatorSn() {
        return operatorSn;
    }

    public void setOperatorSn(String operatorSn) {
        this.operatorSn = operatorSn;
    }

    /**
     * Raw code; operatorTypeString carries its text and is set on its own.
     */
    public String getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getOperatorTypeString() {
        return operatorTypeString;
    }

    public void setOperatorTypeString(String operatorTypeString) {
        this.operatorTypeString = operatorTypeString;
    }

    public String getOperateClientIp() {
        return operateClientIp;
    }

    public void setOperateClientIp(String operateClientIp) {
        this.operateClientIp = operateClientIp;
    }

    public String getOperateContent() {
        return operateContent;
    }

    public void setOperateContent(String operateContent) {
        this.operateContent = operateContent;
    }

    /**
     * The full modify detail, which the list views leave out.
     */
    public String getOperateModifyDetail() {
        return operateModifyDetail;
    }

    public void setOperateModifyDetail(String operateModifyDetail) {
        this.operateModifyDetail = operateModifyDetail;
    }

    public String getOperateSign() {
        return operateSign;
    }

    public void setOperateSign(String operateSign) {
        this.operateSign = operateSign;
    }

    public Integer getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(Integer operateResult) {
        this.operateResult = operateResult;
    }

    /**
     * Description for operateResult; setting the code does not change it.
     */
    public String getOperateResultString() {
        return operateResultString;
    }

    public void setOperateResultString(String operateResultString) {
        this.operateResultString = operateResultString;
    }

    /**
     * String form in the caller's chosen format, which may differ from the yyyy-MM-dd HH:mm:ss
     * text used in the encoded text.
     */
    public String getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public Integer getIsAudit() {
        return isAudit;
    }

    public void setIsAudit(Integer isAudit) {
        this.isAudit = isAudit;
    }

    public String getIsAuditString() {
        return isAuditString;
    }

    public void setIsAuditString(String isAuditString) {
        this.isAuditString = isAuditString;
    }

    /**
     * Verification result code, with isVerifyString holding its text; ArchiveLogListVO has no such
     * field.
     */
    public Integer getIsVerify() {
        return isVerify;
    }

    public void setIsVerify(Integer isVerify) {
        this.isVerify = isVerify;
    }

    public String getIsVerifyString() {
        return isVerifyString;
    }

    public void setIsVerifyString(String isVerifyString) {
        this.isVerifyString = isVerifyString;
    }

    public String getAuditSubject() {
        return auditSubject;
    }

    public void setAuditSubject(String auditSubject) {
        this.auditSubject = auditSubject;
    }

    /**
     * Audit certificate serial without its certificate id, which this view does not hold.
     */
    public String getAuditSn() {
        return auditSn;
    }

    public void setAuditSn(String auditSn) {
        this.auditSn = auditSn;
    }

    /**
     * No default value; it stays null until the caller sets it.
     */
    public String getAuditNote() {
        return auditNote;
    }

    public void setAuditNote(String auditNote) {
        this.auditNote = auditNote;
    }

    /**
     * Text like operateTime, set by the caller.
     */
    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    /**
     * Audit client IP comes after audit time here, a different order from AuditLogDO; nothing here
     * builds encoded text, so the order has no effect.
     */
    public String getAuditClientIp() {
        return auditClientIp;
    }

    public void setAuditClientIp(String auditClientIp) {
        this.auditClientIp = auditClientIp;
    }

    /**
     * Archive time as text; ArchiveLogDO keeps it as a Date.
     */
    public String getArchiveTime() {
        return archiveTime;
    }

    public void setArchiveTime(String archiveTime) {
        this.archiveTime = archiveTime;
    }
}
