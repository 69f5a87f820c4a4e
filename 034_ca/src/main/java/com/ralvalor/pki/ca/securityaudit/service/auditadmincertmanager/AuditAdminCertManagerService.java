package com.ralvalor.pki.ca.securityaudit.service.auditadmincertmanager;

import com.ralvalor.pki.ca.core.common.Result;

/**
 * 描述 :检查管理员证书
 *
 */
public interface AuditAdminCertManagerService {

    /**
     * 描述：查询审计管理员证书列表
     *
     * @param roleType
     * @param pageNo 页面数据大小
     * @return 审计管理员证书列表
     */
    Result getAuditManagerCertList(Integer roleType, Integer pageNo, Integer pageSize);
}
