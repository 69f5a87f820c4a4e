/*
 * One row of the operation log list: log ID, operator, operation type as both code and display
 * name, client IP, outcome and time, all set by whoever builds the list.
 */
package com.ralvalor.pki.vo.log;

import java.util.Date;

/**
 * 操作日志列表项
 */
public class OperateLogListItemVO {

    /** 日志ID */
    private Long id;

    /** 操作者 */
    private String operatorName;

    /** 操作类型 */
    private String operateType;

    /** 操作类型名称 */
    private String operateTypeName;

    /** 客户端IP */
    private String clientIp;

    /** 操作结果 */
    private Boolean operateResult;

    /** 操作时间 */
    private Date operateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperateType() {
        return operateType;
    }

    /**
     * The code is kept beside the readable name in operateTypeName, so a screen can show the name
     * while still filtering or linking by the code.
     */
    public void setOperateType(String operateType) {
        this.operateType = operateType;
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

    public Boolean getOperateResult() {
        return operateResult;
    }

    /**
     * A Boolean wrapper, so the value can be null as well as true or false; code turning it into
     * text must handle all three.
     */
    public void setOperateResult(Boolean operateResult) {
        this.operateResult = operateResult;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    /**
     * The time is a Date here, while the export row keeps a Long.
     */
    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }
}
