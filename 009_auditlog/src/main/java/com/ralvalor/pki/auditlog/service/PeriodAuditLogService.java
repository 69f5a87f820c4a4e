/*
 * Declares operations on periodic audit logs: paged listing of periods between a start and end
 * time string, paged listing of one period's audit entries, verification, and saving with signing.
 */
package com.ralvalor.pki.auditlog.service;

import com.ralvalor.pki.core.bean.CoreResult;

/**
 * 周期审计日志服务接口
 */
public interface PeriodAuditLogService {

    /**
     * 分页查询周期审计日志列表
     */
    public CoreResult getPeriodAuditLogList(Integer pageNum, Integer pageSize, String startTime, String endTime);

    /**
     * 分页查询周期审计日志下的审计日志列表
     */
    public CoreResult getAuditLogList(long periodAuditLogId, Integer pageNum, Integer pageSize);

    public CoreResult verify(int periodAuditLogId);

    public CoreResult saveAndSignAuditLog(Integer periodLogConfigMonth);
    
    /**
     * Unlike saveAndSignAuditLog, returns no CoreResult, so callers receive no result object.
     */
    public void saveAndSignAuditLogLock(Integer periodLogConfigMonth);
}
