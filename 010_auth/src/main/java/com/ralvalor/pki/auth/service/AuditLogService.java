/*
 * Declares the audit-log operations used by the auth module: paged listing, single lookup and
 * signature check of entries, auditing, archiving, pending-count reminders and recording of new
 * entries. AuditSignAspect uses only save. It calls save after a signed controller method returns
 * a CoreResult, passing the operation type, context and result from that result's audit detail,
 * plus the request's sign header.
 */
package com.ralvalor.pki.auth.service;

import com.ralvalor.pki.auth.service.bean.AuditLogAuditReq;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.core.bean.CoreResult;

/**
 * @Description: 日志审计接口
 */
public interface AuditLogService {
    /**
     * 获取日志审计列表
     */
    CoreResult getAuditLogList(Integer pageNo, Integer pageSize, String operatorSubject, Integer operatorType, Integer isAudit, String startTime, String endTime);

    /**
     * 获取日志审计
     *
     * @param id
     * @param verify
     */
    CoreResult get(int id, Integer verify);

    /**
     * 日志审计
     *
     * @param auditLogAuditReq
     * @return
     */
    CoreResult doAuditLog(AuditLogAuditReq auditLogAuditReq, AuditSignBean auditSignBean);

    CoreResult verify(int id);

    /**
     * Takes the same four inputs as save, but reports the outcome as a boolean instead of a
     * CoreResult.
     */
    boolean saveAuditLog(int operator_type, String operator_context, int operator_result, String sign);

    /**
     * 记录日志 指定业务人员
     *
     * @param operatorType
     * @param operatorContext
     * @param operatorResult
     * @param operatorSign
     * @param operateModifyDetail
     * @return
     */
    boolean saveAuditLog(int operatorType, String operatorContext, int operatorResult, String operatorSign, String operateModifyDetail);

    /**
     * Called by AuditSignAspect after the business method has run, with the client's PKCS#7 sign
     * header as the last argument; the aspect ignores the returned result.
     */
    CoreResult save(int operatorType, String operatorContext, int operatorResult, String sign);

    CoreResult doArchiveOperateLog(String operatorSubject, Integer operatorType, Integer isAudit, String startTime, String endTime);

    Boolean isAllowLogin();

    /**
     * 获取 待审计信息（个数）-提示
     *
     * @return
     */
    CoreResult getAuditMsgInfo();

    /**
     * 获取 待归档信息（个数）-提示
     *
     * @return
     */
    CoreResult getArchiveMsgInfo();

    Object getOperateLogById(int logId);

    CoreResult doAutoArchiveOperateLog();

    void doAutoArchiveOperateLogLock();

    CoreResult getRemindMsg();

    CoreResult existOrNot(int id);
}
