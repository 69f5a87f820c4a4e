package com.ralvalor.pki.ca.securityaudit.service.auditorcertmanager;

import com.ralvalor.pki.ca.core.common.Result;

/**
 * Service for listing auditor certificates page by page; results come back wrapped in the common
 * Result type.
 */
public interface AuditorCertManageService {

    /***
     *   描述：查询审计员列表
     *
     * @param dn
     * @param sn 证书sn
     * @param status
     * @param pageNo
     * @param pageSize 页面数据大小
     * @return 审计员列表
     */
    Result getAuditorCertList(String dn, String sn, Integer status, Integer pageNo, Integer pageSize);

}
