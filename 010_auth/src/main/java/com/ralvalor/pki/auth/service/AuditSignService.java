/*
 * Each system supplies these hooks so the shared signature check can read the key algorithm, look
 * up the signer's certificate, bound clock skew, verify and digest data, and build each kind of
 * error response.
 */
package com.ralvalor.pki.auth.service;

import com.ralvalor.pki.auth.service.bean.CertInfoDTO;

import java.security.PublicKey;

import javax.servlet.http.HttpServletResponse;

/**
 * @Description: 管理员操作审计验签所需的系统服务，由各系统实现
 */
public interface AuditSignService {

    /**
     * 系统密钥算法，取值见KeyAlgEnum
     */
    int getSystemKeyAlg();

    /**
     * 按证书序列号获取管理员证书信息，不存在时返回null
     */
    CertInfoDTO getCertBySn(String sn, int keyAlg);

    /**
     * 客户端与服务端允许的时间偏差，单位：分钟
     */
    int getOffsetTime();

    /**
     * 验证签名，keyAlg取值见KeyAlgEnum，digestAlg取值见DigestAlgEnum
     */
    boolean verifySign(int keyAlg, int digestAlg, PublicKey publicKey, byte[] sourceData, byte[] signData);

    /**
     * Returns the digest of the given bytes; the algorithm is left to the implementation.
     */
    byte[] getDigest(byte[] content);

    Object getIllegalParamError(HttpServletResponse httpResponse);

    Object getVerifyTimeError(HttpServletResponse httpResponse);

    Object getContentDisaccordError(HttpServletResponse httpResponse);

    Object getIllegalSignAlgError(HttpServletResponse httpResponse);

    Object getCertNotExistError(HttpServletResponse httpResponse);

    /**
     * This is the only error hook that also receives the certificate status that failed.
     */
    Object getCertStatusError(int status, HttpServletResponse httpResponse);

    Object getVerifySignFailError(HttpServletResponse httpResponse);

    Object getServerInternalError(HttpServletResponse httpResponse);
}
