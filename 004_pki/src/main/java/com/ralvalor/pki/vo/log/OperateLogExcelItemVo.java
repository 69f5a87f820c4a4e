/*
 * One row of an operation log spreadsheet export: each field's ExcelCell annotation gives its
 * column title, column width and whether it is a date. Values are held ready for display, so the
 * result is text here rather than the Boolean used in the list item.
 */
package com.ralvalor.pki.vo.log;

import com.ralvalor.pki.core.utils.file.ExcelCell;

/**
 * 操作日志导出行
 */
public class OperateLogExcelItemVo {

    @ExcelCell(title = "操作者", width = 20, isDate = false)
    private String operatorName;

    @ExcelCell(title = "操作类型", width = 20, isDate = false)
    private String operateTypeName;

    @ExcelCell(title = "客户端IP", width = 20, isDate = false)
    private String clientIp;

    @ExcelCell(title = "操作结果", width = 10, isDate = false)
    private String operateResult;

    /**
     * This is the only column flagged isDate, so the time is kept as a raw Long for the exporter
     * to render, whereas OperateLogListItemVO holds a Date.
     */
    @ExcelCell(title = "操作时间", width = 25, isDate = true)
    private Long operateTime;

    /**
     * The content column gets the widest width, 60, against 10 to 25 for the others, since it
     * holds free text.
     */
    @ExcelCell(title = "操作内容", width = 60, isDate = false)
    private String operateContent;

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperateTypeName() {
        return operateTypeName;
    }

    public void setOperateTypeName(String operateTypeName) {
        this.operateTypeName = operateTypeName;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(String operateResult) {
        this.operateResult = operateResult;
    }

    public Long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Long operateTime) {
        this.operateTime = operateTime;
    }

    public String getOperateContent() {
        return operateContent;
    }

    public void setOperateContent(String operateContent) {
        this.operateContent = operateContent;
    }
}
