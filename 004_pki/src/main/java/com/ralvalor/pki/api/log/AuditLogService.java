package com.ralvalor.pki.api.log;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.log.AuditLogQueryVO;

/**
 * Audit-log queries. The three query methods share one query object, so its fields set the filter
 * for each call.
 */
public interface AuditLogService {
    /**
     *  分页查询设备注册认证日志的日志
     * @param auditLogQueryVO
     * @return
     */
    Result queryLogListByPage(AuditLogQueryVO auditLogQueryVO) ;


    /**
     * 设备-认证统计信息
     * @param auditLogQueryVO
     * @return
     */
    Result queryLogNumByPageGroupByDevice(AuditLogQueryVO auditLogQueryVO);


    /**
     * 设备详情记录
     * @param auditLogQueryVO
     * @return
     */
    Result queryLogDetailListByDevice(AuditLogQueryVO auditLogQueryVO);


    /**
     * Takes the day count as text, not a number. The int result comes back directly, not wrapped
     * in a Result.
     */
    int clearByTime(String daysStr);
}
