package com.ralvalor.pki.api.thirdApp;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.models.ThirdAppCertDO;

import java.io.OutputStream;

/**
 * Status codes here are 0 valid, 1 expired, 2 revoked. This differs from SubCaCertService, where 1
 * is revoked and 2 expired.
 */
public interface ThirdAppCertService {

    /**
     * 第三方用户列表
     * @param appName 第三方用户名称
     * @param sn 序列号
     * @param status 证书状态  0 有效 1 证书过期 2 证书吊销
     * @param pageNum 页数
     * @param pageSize 每页大小
     * @return
     */
    Result pageList(String appName, String sn, Integer status, Integer pageNum, Integer pageSize);

    /**
     * 签发第三方证书
     * @param appId 第三方用户ID
     * @param expireTime 有效期
     * @param outputStream
     * @return
     */
    Result issueThirdAppCert(Long appId, Integer expireTime, OutputStream outputStream);

    /**
     * 吊销证书
     * @param sn
     * @param reason
     * @return
     */
    Result revokeThirdAppCert(String sn, Integer reason, String remark);

    /**
     * 下载证书
     * @param sn
     * @return
     */
    byte[] downloadThirdAppCertBySn(String sn);

    /**
     * Returns the entity directly rather than a Result.
     */
    ThirdAppCertDO querySignCertBySn(String sn);

    /**
     * Looks up the signing certificate by DN rather than by sn.
     */
    ThirdAppCertDO queryThirdAppSignCert(String dn);
}
