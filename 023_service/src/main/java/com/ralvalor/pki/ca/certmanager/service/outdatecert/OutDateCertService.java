package com.ralvalor.pki.ca.certmanager.service.outdatecert;

import com.ralvalor.pki.ca.core.common.Result;

/**
 * Operations on expired certificates: deleting them, archiving them, and restoring archived ones,
 * each limited to one scope.
 */
public interface OutDateCertService {
    
    /**
     * Takes only the scope; no dates are passed in.
     */
    Result deleteOutDateCertBetweenDate(String scope);

    /**
     * 查询过期证书并归档
     * @param scope 扫描的范围
     */
    Result queryOutDateCertToArchive(String scope);

    /**
     * 将归档的过期证书恢复，加入过期证书列表
     *
     * @param scope 所属机构
     * @param cert  证书类型
     * @param id    归档历史的id
     * @return 状态结果
     */
    Result doRecoveryArchivedCertToOutDateCert(String scope, Integer cert, long id);
}
