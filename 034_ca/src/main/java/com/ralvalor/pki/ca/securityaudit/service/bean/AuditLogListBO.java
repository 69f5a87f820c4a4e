/*
 * Holds one security audit log row for listing and spreadsheet export. Raw codes (operatorType,
 * operateResult, isAudit) sit beside their display strings, and nothing here derives one from the
 * other, so callers must fill both, for example with the enum lookups of this package. Only the
 * subject, type text, client IP, result text, review text and time carry ExcelCell titles and
 * widths; id and the raw codes carry none.
 */
package com.ralvalor.pki.ca.securityaudit.service.bean;

import com.ralvalor.pki.core.utils.file.ExcelCell;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AuditLogListBO implements Serializable {

    private Long id;

    /**操作者证书主体*/
    @ExcelCell(title = "操作者证书主体", width = 30, isDate = false)
    private String operatorSubject;

    /**操作类型，详见{@link AuditLogOperatorTypeEnum}*/
    private String operatorType;
    /**操作类型描述*/
    @ExcelCell(title = "操作类型", width = 15, isDate = false)
    private String operatorTypeString;

    /**操作客户端ip*/
    @ExcelCell(title = "操作客户端IP", width = 20, isDate = false)
    private String operateClientIp;

    /**操作结果，详见{@link AuditLogResultEnum}*/
    private Integer operateResult;
    /**操作结果字符串*/
    @ExcelCell(title = "操作结果", width = 10, isDate = false)
    private String operateResultString;

    /**是否已审核,详见{@link AuditLogIsAuditEnum}*/
    private Integer isAudit;

    /**审核状态字符串*/
    @ExcelCell(title = "审核状态", width = 10, isDate = false)
    private String isAuditString;

    /**操作时间*/
    @ExcelCell(title = "操作时间", width = 20, isDate = false)
    private String operateTime;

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
     * operatorType is held as a String; AuditLogOperatorTypeEnum.getDescFromType takes this form
     * and parses it as an integer to find the description.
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

    /**
     * Integer rather than int, so a result code that was never set reads as null.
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
     * Returns the text already formatted by setOperateTime, not a Date.
     */
    public String getOperateTime() {
        return operateTime;
    }

    /**
     * Takes a Date but stores text in the pattern yyyy-MM-dd HH:mm:ss, with zero-padded month,
     * day, minute and second and a 24-hour clock from 00 to 23, using the JVM default time zone.
     */
    public void setOperateTime(Date operateTime) {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads.
        this.operateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(operateTime);
    }

    @Override
    public String toString() {
        return "AuditLogListBO{" +
                "id=" + id +
                ", operatorSubject='" + operatorSubject + '\'' +
                ", operatorType='" + operatorType + '\'' +
                ", operatorTypeString='" + operatorTypeString + '\'' +
                ", operateClientIp='" + operateClientIp + '\'' +
                ", operateResult=" + operateResult +
                ", operateResultString='" + operateResultString + '\'' +
                ", isAudit=" + isAudit +
                ", isAuditString='" + isAuditString + '\'' +
                ", operateTime=" + operateTime +
                '}';
    }
}
