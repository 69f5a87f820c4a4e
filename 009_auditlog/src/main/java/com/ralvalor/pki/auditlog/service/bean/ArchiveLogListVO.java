/*
 * Carries one archived audit log row for the archive list and its spreadsheet export. Coded values
 * come in pairs: a raw code field and a separate String description, and only the description
 * carries an @ExcelCell title. Both time fields are Strings, so they show whatever format the
 * caller set.
 */
package com.ralvalor.pki.auditlog.service.bean;

import com.ralvalor.pki.core.utils.file.ExcelCell;

import java.io.Serializable;

/**
 * @ClassName ：ArchiveLogListVO
 * @Description 归档审计日志列表视图
 */
public class ArchiveLogListVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 归档日志ID
     */
    private Long id;

    /**
     * 操作员证书主体
     */
    @ExcelCell(title = "操作者证书主体", width = 30, isDate = false)
    private String operatorSubject;

    /**
     * 操作类型，详见AuditLogOperatorTypeEnum
     */
    private String operatorType;

    /**
     * 操作类型描述
     */
    @ExcelCell(title = "操作类型", width = 15, isDate = false)
    private String operatorTypeString;

    /**
     * 操作客户端IP
     */
    @ExcelCell(title = "操作客户端IP", width = 20, isDate = false)
    private String operateClientIp;

    /**
     * 操作时间
     */
    @ExcelCell(title = "操作时间", width = 20, isDate = false)
    private String operateTime;

    /**
     * 操作结果，详见AuditLogResultEnum
     */
    private Integer operateResult;

    /**
     * 操作结果描述
     */
    @ExcelCell(title = "操作结果", width = 10, isDate = false)
    private String operateResultString;

    /**
     * 是否已审核，详见AuditLogIsAuditEnum
     */
    private Integer isAudit;

    /**
     * 审核状态描述
     */
    @ExcelCell(title = "审核状态", width = 10, isDate = false)
    private String isAuditString;

    /**
     * 归档时间
     */
    @ExcelCell(title = "归档时间", width = 20, isDate = false)
    private String archiveTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Annotated with width 30, the widest column in this view.
     */
    public String getOperatorSubject() {
        return operatorSubject;
    }

    public void setOperatorSubject(String operatorSubject) {
        this.operatorSubject = operatorSubject;
    }

    /**
     * Raw type code; its readable text goes in operatorTypeString, which the caller fills in
     * separately.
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

    public String getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    /**
     * Raw result code whose annotated text is operateResultString; setting one does not update the
     * other.
     */
    public Integer getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(Integer operateResult) {
        this.operateResult = operateResult;
    }

    public String getOperateResultString() {
        return operateResultString;
    }

    public void setOperateResultString(String operateResultString) {
        this.operateResultString = operateResultString;
    }

    /**
     * Raw audit state; isAuditString holds the annotated text.
     */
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
     * Archive time as text, unlike the Date archiveTime on ArchiveLogDO, so the caller does the
     * conversion.
     */
    public String getArchiveTime() {
        return archiveTime;
    }

    public void setArchiveTime(String archiveTime) {
        this.archiveTime = archiveTime;
    }
}
