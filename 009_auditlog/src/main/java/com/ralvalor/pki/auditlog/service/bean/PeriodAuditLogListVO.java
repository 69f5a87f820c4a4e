/*
 * Holds one row of a periodic audit log listing: the covered time span, the server certificate
 * subject, and the outcome code with its display text and time, as a serializable bean of plain
 * accessors.
 */
package com.ralvalor.pki.auditlog.service.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * @ClassName ：PeriodAuditLogListVO
 * @Description 周期审计日志列表视图
 */
public class PeriodAuditLogListVO implements Serializable {

    /**
     * The serial version is pinned so serialized rows stay compatible while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 周期审计日志ID
     */
    private Long id;

    /**
     * 审计周期起始时间
     */
    private Date signPeriodStart;

    /**
     * 审计周期结束时间
     */
    private Date signPeriodEnd;

    /**
     * 服务器证书主体
     */
    private String serverSubject;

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
    private Date operateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getSignPeriodStart() {
        return signPeriodStart;
    }

    /**
     * The start and end of the period have separate setters, and nothing here checks that start
     * comes before end.
     */
    public void setSignPeriodStart(Date signPeriodStart) {
        this.signPeriodStart = signPeriodStart;
    }

    public Date getSignPeriodEnd() {
        return signPeriodEnd;
    }

    public void setSignPeriodEnd(Date signPeriodEnd) {
        this.signPeriodEnd = signPeriodEnd;
    }

    public String getServerSubject() {
        return serverSubject;
    }

    public void setServerSubject(String serverSubject) {
        this.serverSubject = serverSubject;
    }

    public Integer getOperateResult() {
        return operateResult;
    }

    /**
     * The result code and operateResultString are set independently, so callers must keep them in
     * step.
     */
    public void setOperateResult(Integer operateResult) {
        this.operateResult = operateResult;
    }

    public String getOperateResultString() {
        return operateResultString;
    }

    public void setOperateResultString(String operateResultString) {
        this.operateResultString = operateResultString;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    /**
     * The Date is stored by reference, not copied.
     */
    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }
}
