package com.ralvalor.pki.itsca.oer.app;

import com.ralvalor.pki.itsca.oer.asn1.CertRequest;
import com.ralvalor.pki.itsca.oer.asn1.SecuredMessage;

import java.security.PrivateKey;

/**
 * 注册证书请求
 */
public class EnrollmentCertRequestBuilder extends SecuredMessageBuild {

    /**
     * 由CertRequest构建注册证书请求
     *
     * @param enrollmentPrivateKey 注册私钥
     * @param certRequest          CertRequest
     * @return SecuredMessage
     * @throws Exception
     */
    public SecuredMessage build(PrivateKey enrollmentPrivateKey, CertRequest certRequest) throws Exception {
        logger.info("开始构建注册证书请求数据");
        return super.build(enrollmentPrivateKey, certRequest, 40961);
    }

    /**
     * 由SecuredMessage构建注册证书请求
     *
     * @param enrollmentPrivateKey 私钥
     * @param secuMsg              secuMsg
     * @return SecuredMessage
     * @throws Exception
     */
    public SecuredMessage build(PrivateKey enrollmentPrivateKey, SecuredMessage secuMsg) throws Exception {
        logger.info("开始构建注册证书请求数据");
        return super.build(enrollmentPrivateKey, secuMsg, 40961);
    }
}
