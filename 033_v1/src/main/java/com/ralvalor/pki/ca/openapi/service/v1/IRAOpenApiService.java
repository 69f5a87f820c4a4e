/*
 * Declares the service contract for an RA-facing open API. It covers certificate status, download
 * and detail lookups by serial number, RA template queries, a challenge and login verification
 * step, and signature verification with a public key. Most methods return the generic Result
 * wrapper, while the RA info lookup returns RAinfoRep and signature checking returns a plain
 * boolean.
 */
package com.ralvalor.pki.ca.openapi.service.v1;

import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.openapi.service.v1.bean.RAinfoRep;

import java.security.PublicKey;
import java.util.Map;

public interface IRAOpenApiService {
    /**
     * RA配置证书下载接口
     */
    Result getCertConfirmStatusBySN(Long acceptId, String sn);

    /**
     * 下载证书（返回请求序列号对应证书）
     */
    Result getDownloadCerts(Long raId, String sn);

    /**
     * RA配置证书详情接口
     */
    Result getCertDetailBySN(Long acceptId, String sn);

    /**
     * Looks up an RA template by numeric id alone, unlike getTemplateDetail, which also takes a
     * template code.
     */
    Result getRATemplateById(Long id);

    Result getTemplateDetail(Long id, String templateCode);

    /**
     * 根据序列号获取RA机构信息
     */
    RAinfoRep getRAInfoBySN(String sn);

    Result getChallenge();

    /**
     * Takes the login parameters as an untyped map and the RA id as a primitive long, so raId can
     * never be null.
     */
    Result RALoginVerify(Map<String,Object> parMap,long raId);

    Result getRAmanageTemplateInfo();

    /**
     * Despite the method name, the lookup key is a serial number string, not an RA id.
     */
    Result getRaServerCertByRaId(String sn);

    /**
     * mock RA项目中验签处理过程
     * @param signAlgName : 签名算法:SHA256withECDSA
     * @param publicKey : 公钥
     * @param sourceData : 原文
     * @param signData : 签名值
     */
    boolean verifySign(String signAlgName, PublicKey publicKey, byte[] sourceData,byte[] signData);
}
