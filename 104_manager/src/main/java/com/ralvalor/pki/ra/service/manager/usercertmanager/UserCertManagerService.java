/*
 * Declares user certificate operations: paged listing filtered by encryption serial and DN, base
 * info lookup, single and batch certificate retrieval, and file download, each reporting through a
 * Result.
 */
package com.ralvalor.pki.ra.service.manager.usercertmanager;

import com.ralvalor.pki.ra.core.common.Result;

import java.util.List;

public interface UserCertManagerService {
    /**
     * 证书列表
     * @param pageSize
     * @param pageNo
     * @param encSn
     * @param certDn
     */
    Result getUserCertInfoList(Integer pageSize, Integer pageNo, String encSn, String certDn);

    Result getUserCertBaseInfo(String subjectDn, String signSn);

    Result downLoadUserCertFile(String encSn, String bizOrderIdEnc);

    Result getUserCert(String encSn, String bizOrderIdEnc);
    /**
     * 根据证书列表批量获取到的证书
     * @param bizOrderSns 证书主体标识，也是证书主体sn
     * @param userCerCategory    返回证书类型：origin：根据请求参数，origin_enc：返回原文和密文，origin_sign：返回原文和签名证书，enc：返回密文，sign：返回签名证书，origin_enc_sign:返回所有证书
     */
    Result getUserCertBatch(List<String> bizOrderSns, String userCerCategory);

    /**
     * Takes the same paging and filters as getUserCertInfoList plus a systemFlag string as an
     * extra filter.
     */
    Result getUserCertListAcrossSystemFlag(Integer pageSize, Integer pageNo, String encSn, String certDn, String systemFlag);
}
