package com.ralvalor.pki.ra.service.manager.auditlog;

import com.ralvalor.pki.ca.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.auditlog.bean.AuditLogAuditReq;

/**
 * Service for listing, reviewing and signature-checking audit log entries; every call returns a
 * Result.
 */
public interface AuditLogService {
	
	/**
	 * Lists audit logs filtered by time range, account, operation type, verify state and content;
	 * currentPage arrives as a String, the other filters as nullable wrappers.
	 */
	Result getAuditLogList(Integer startTime, Integer endTime, String account,
                           Integer operatorType, Integer isVerify, String operatorContent, String currentPage);

    /**
     * 查看指定id的审计日志
     *
     * @param id
     * @return
     */
    Result get(int id, Integer status);

    /**
     * 对审计日志的审核
     *
     * @param auditLogAuditReq
     * @return
     */
    Result auditLog(AuditLogAuditReq auditLogAuditReq, AuditSignBean auditSignBean) ;

    /**
     * 对指定审计日志进行验签
     *
     * @param id
     * @return
     */
    Result verify(int id);

    /**
     * 对审计日志验签的保存
     *
     * @param id
     * @param type
     * @param verifyResultType
     * @return
     */
    Result save(int id, String type, int verifyResultType, String time);


}
