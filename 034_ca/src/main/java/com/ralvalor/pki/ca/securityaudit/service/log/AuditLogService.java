/*
 * Declares the audit-log service contract: saving an entry, a filtered paged listing, paging from
 * a starting id, auditing a request with a signature bean, and verifying by audit type.
 */
package com.ralvalor.pki.ca.securityaudit.service.log;

import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.securityaudit.service.bean.AuditLogAuditReq;

public interface AuditLogService {
    /**
     * Reports success only as a boolean, whereas audit and verify return a Result.
     */
    boolean save(int logType, String logContent, int logLevel, String desc);

    Object list(Integer logType, Integer logLevel, String keyword, Integer pageNum, Integer pageSize, String startTime, String endTime);

    Object get(int beginId, Integer pageNum);

    Result audit(AuditLogAuditReq req, AuditSignBean signBean);

    Result verify(int auditType);
}
