package com.ralvalor.pki.ra.service.manager.scep;

import com.ralvalor.pki.ra.core.common.Result;

import java.util.List;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * scep证书服务
 */
public interface ScepCertService {

    /**
     * 颁发scep证书
     *
     * @param p10Req  证书资源
     * @param userId 模版唯一编号
     * @return 成功：scep证书；失败：错误信息
     */
    Result issueScepCert(PKCS10CertificationRequest p10Req, String userId) throws Exception;

    /**
     * 获取ra证书
     *
     * @param type
     * @return ra证书
     */
    Result getRaCert(int type);

    /**
     * 获取scep证书列表
     *
     * @param sn
     * @return scep证书列表
     */
    Result getScepCert(String sn, String issuerDn);

    /**
     * 根据证书序列号列表获取scep证书
     *
     * @param certsSn 证书序列号列表
     * @return
     */
    Result getScepCertByLicenseNumber(List<String> certsSn);

    /**
     * 轮询scep证书
     *
     * @param transactionId
     * @param subjectDn
     * @param issuerDn
     * @return
     */
    Result pollScepCert(String transactionId, String subjectDn, String issuerDn);
}
