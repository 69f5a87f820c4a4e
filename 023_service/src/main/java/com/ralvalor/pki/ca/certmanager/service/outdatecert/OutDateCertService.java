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
    Result deleteOutDateCertBetweenDate(String archiveTime);

    /**
     * 查询过期证书并归档
     * @param archiveTime
     */
    Result queryOutDateCertToArchive(String archiveTime);

    /**
     * 将归档的过期证书恢复，加入过期证书列表
     *
     * @param certSn
     * @param keyAlg
     * @param current
     * @return 状态结果
     */
    Result doRecoveryArchivedCertToOutDateCert(String certSn, Integer keyAlg, long current);
}
