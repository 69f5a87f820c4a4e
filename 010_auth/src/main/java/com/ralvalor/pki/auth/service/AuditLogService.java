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
    CoreResult getAuditLogList(Integer pageNum, Integer pageSize, String name, Integer operatorResult, Integer sTime, String eTime, String sn);

    /**
     * 获取日志审计
     *
     * @param id
     * @param type
     */
    CoreResult get(int id, Integer type);

    /**
     * 日志审计
     *
     * @param auditLogAuditReq
     * @return
     */
    CoreResult doAuditLog(AuditLogAuditReq auditLogAuditReq, AuditSignBean auditSignBean);

    CoreResult verify(int id);

    boolean saveAuditLog(int operator_type, String operator_context, int operator_result, String sign);

    /**
     * 记录日志 指定业务人员
     *
     * @param operator_type
     * @param operator_context
     * @param operator_result
     * @param sign
     * @param auditUser        业务审计员
     * @return
     */
    boolean saveAuditLog(int operator_type, String operator_context, int operator_result, String sign, String auditUser);

    CoreResult save(int operatorType, String operatorContext, int operatorResult, String sign);

    CoreResult doArchiveOperateLog(String archiveName, Integer startTime, Integer endTime, String password, String genType);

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

    CoreResult existOrNot(int genType);
}
