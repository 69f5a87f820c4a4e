package com.ralvalor.pki.api.subca;

import com.ralvalor.pki.common.bean.Result;

import org.springframework.web.multipart.MultipartFile;

/**
 * Sub-CA certificate lifecycle. Status here is 0 valid, 1 revoked, 2 expired. ThirdAppCertService
 * swaps 1 and 2, so codes must not be shared between the two.
 */
public interface SubCaCertService {

    /**
     * 子CA证书列表
     * @param signSn 证书唯一序列号
     * @param subCaName 子CA名称
     * @param status 证书状态  0 有效 1 证书吊销 2 证书过期
     * @param pageNum 页数
     * @param pageSize 分页大小
     * @return
     */
    Result listSubCaCert(String signSn, String subCaName, Integer status, int pageNum, int pageSize);

    /**
     * 解析P10文件的内容
     * @param P10File
     * @return
     */
    Result resolveP10(MultipartFile P10File);

    /**
     * 签发子CA证书
     * @param subCaId
     * @param expireTime
     * @param caChain
     * @return
     */
    Result issuedCert(Long subCaId, int expireTime, MultipartFile caChain);

    /**
     * 下载子CA证书
     * @param sn
     * @return
     */
    byte[] downloadSubCaCert(String sn);

    /**
     * Takes reason as a raw int code and remark as free text.
     */
    Result revokeCert(String sn, int reason, String remark);
}
