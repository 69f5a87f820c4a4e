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
     * @param archiveTime 归档时间
     * @param current
     */
    Result doArchiveOutDateCert(String archiveTime, long current);

    /**
     * 将证书从证书仓库中进行恢复
     * @param sn 证书sn
     * @param keyAlg 密钥算法
     * @param current
     */
    Result recoveryArchivedCert(String sn, Integer keyAlg, long current);

    /**
     * 查询归档证书列表
     * @param archiveCertQueryDTO
     */
    Result queryArchiveCertList(ArchiveCertQueryDTO archiveCertQueryDTO);
}
