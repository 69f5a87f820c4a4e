/*
 * Carries one operator-operation log entry for display and for Excel export. Only fields marked
 * @ExcelCell become spreadsheet columns, with the titles and widths given. The fields id,
 * auditType and auditResult hold the raw key and codes, while the matching String fields hold the
 * text meant for users.
 */
package com.ralvalor.pki.auditlog.service.bean;

import com.ralvalor.pki.core.utils.file.ExcelCell;

import java.io.Serializable;

/**
 * @ClassName ：AuditorOperateLogListVO
 * @Description 操作员操作日志视图
 */
public class AuditorOperateLogListVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * 操作员证书主体
     */
    @ExcelCell(title = "操作者证书主体", width = 30,isDate = false)
    private String auditSubject;

    /**
     * Not exported to Excel; auditTypeString is the exported column for the operation type.
     */
    private String auditType;

    /**
     * 操作类型
     */
    @ExcelCell(title = "操作类型", width = 15,isDate = false)
    private String auditTypeString;

    /**
     * 操作客户端IP
     */
    @ExcelCell(title = "操作客户端IP", width = 20,isDate = false)
    private String auditClientIp;

    /**
     * 操作时间
     */
    @ExcelCell(title = "操作时间", width = 20,isDate = false)
    private String auditTime;

    /**
     * Not exported. AuditorOperateLogResultEnum.getValueFromId maps 1 or 2 to a label and throws
     * for any other code, and unboxing a null here would throw NullPointerException.
     */
    private Integer auditResult;

    /**
     * 操作结果
     */
    @ExcelCell(title = "操作结果", width = 10,isDate = false)
    private String auditResultString;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAuditTypeString() {
        return auditTypeString;
    }

    public void setAuditTypeString(String auditTypeString) {
        this.auditTypeString = auditTypeString;
    }

    public Integer getAuditResult() {
        return auditResult;
    }

    public void setAuditResult(Integer auditResult) {
        this.auditResult = auditResult;
    }

    public String getAuditSubject() {
        return auditSubject;
    }

    public void setAuditSubject(String auditSubject) {
        this.auditSubject = auditSubject;
    }

    public String getAuditType() {
        return auditType;
    }

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    public String getAuditClientIp() {
        return auditClientIp;
    }

    public void setAuditClientIp(String auditClientIp) {
        this.auditClientIp = auditClientIp;
    }

    /**
     * auditTime is a String and its cell is marked isDate = false, so it is written to Excel as
     * text exactly as set.
     */
    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public String getAuditResultString() {
        return auditResultString;
    }

    public void setAuditResultString(String auditResultString) {
        this.auditResultString = auditResultString;
    }
}
