package com.ralvalor.pki.ca.certmanager.service.archivecert;

import com.ralvalor.pki.ca.certmanager.service.archivecert.bean.ArchiveCertQueryDTO;
import com.ralvalor.pki.ca.core.common.Result;

/**
 * 【归档证书】
 *
 */
public interface ArchiveCertService {

    /**
     * 【归档超过有效期的证书】
     *
     * @param archiveTime     执行归档的时间
     * @param opreatorId      操作人id
     * @return 归档超过有效期证书的结果
     */
    Result archiveOutDateCert(String archiveTime, long opreatorId);

    /**
     * 【恢复归档证书】
     * @param sn：              证书序列号
     * @param keyAlg：          密钥算法
     * @param operatorId：      操作人id
     * @return          恢复归档证书的结果
     */
    Result recoveryArchivedCert(String sn, Integer keyAlg, long operatorId);

    /**
     * 查询归档证书记录列表
     * @param listVO    ;分页，开始，结束时间等
     * @return 归档证书列表
     */
    Result queryArchiveCertList(ArchiveCertQueryDTO listVO);
}
