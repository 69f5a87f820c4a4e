package com.ralvalor.pki.ca.certmanager.service.archivecert;

import com.ralvalor.pki.ca.certmanager.service.archivecert.bean.ArchiveCertQueryDTO;
import com.ralvalor.pki.ca.core.common.Result;

/**
 * 证书归档service
 * 做归档和恢复
 */
public interface ArchiveCertService {

    /**
     * 归档过期证书
     *
     * @param cacertSn
     * @param singleCANums
     */
    Result doArchiveOutDateCert(String cacertSn, long singleCANums);

    /**
     * 将证书从证书仓库中进行恢复
     * @param cacertSn
     * @param certSn
     * @param gmtModified
     */
    Result recoveryArchivedCert(String cacertSn, Integer certSn, long gmtModified);

    /**
     * 查询归档证书列表
     * @param archiveCertQueryDTO
     */
    Result queryArchiveCertList(ArchiveCertQueryDTO archiveCertQueryDTO);
}
