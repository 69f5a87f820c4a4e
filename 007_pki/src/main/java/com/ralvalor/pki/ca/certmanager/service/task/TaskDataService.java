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
     * @param certCaId
     * @param id
     * @param status
     * @param certType
     * @return
     */
    public Result savePublishCert(Long certCaId, Long id, Integer status, Integer certType);

    /**
     * 存储证书发布或撤销前的信息(发布状态的)
     * @param certCaId
     * @param id
     * @param status
     * @param certType
     * @param reason
     * @param revokeDate
     * @return
     */
    public Result saveSyncStatusCert(Long certCaId, Long id, Integer status, Integer certType, Integer reason,Date revokeDate);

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
     * @param certCaId
     * @param sn
     * @return
     */
    public int deleteNoConfirmCertSync(Long certCaId,Long sn);
}
