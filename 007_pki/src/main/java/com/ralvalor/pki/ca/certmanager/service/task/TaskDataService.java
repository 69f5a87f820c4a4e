package com.ralvalor.pki.ca.certmanager.service.task;

import com.ralvalor.pki.ca.core.common.Result;

import java.util.Date;

/**
 * Every method takes the issuing CA's id first and the certificate's id second. Keep that order,
 * since both are Long and a swap still compiles.
 */
public interface TaskDataService {
    /**
     * 存储证书发布或撤销前的信息（状态）
     *
     * @param signCertId
     * @param encCertId
     * @param type
     * @param issueCertType
     * @return
     */
    public Result savePublishCert(Long signCertId, Long encCertId, Integer type, Integer issueCertType);

    /**
     * 存储证书发布或撤销前的信息(发布状态的)
     * @param signCertId
     * @param encCertId
     * @param type
     * @param status
     * @param revokeReason
     * @param revokeDate
     * @return
     */
    public Result saveSyncStatusCert(Long signCertId, Long encCertId, Integer type, Integer status, Integer revokeReason,Date revokeDate);

    /**
     * 保存证书确认状态
     *
     * @param certCaId
     * @param id
     * @return
     */
    public Result saveCertConfirmStatus(Long certCaId, Long id) ;
    /**
     * 根据证书id删除发布或撤销前的信息
     *
     * @param userSignCertId
     * @param manageSignCertId
     * @return
     */
    public int deleteNoConfirmCertSync(Long userSignCertId,Long manageSignCertId);
}
