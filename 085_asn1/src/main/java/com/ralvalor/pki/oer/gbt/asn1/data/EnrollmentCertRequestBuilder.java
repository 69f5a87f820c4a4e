package com.ralvalor.pki.oer.gbt.asn1.data;

import com.ralvalor.pki.oer.gbt.asn1.CertRequest;
import com.ralvalor.pki.oer.gbt.asn1.SecuredMessage;

import java.security.PrivateKey;

/**
 * Description: 注册证书申请请求加密构建类
 */
public class EnrollmentCertRequestBuilder extends SecuredMessageBuild {

    /**
     * @param privateKey   申请者私钥
     * @param certRequest  CertRequest
     * @return 返回SecuredMessage
     */
    public SecuredMessage build(PrivateKey privateKey, CertRequest certRequest) throws Exception {
        // 40961: 注册证书申请请求的PSID
        return super.build(privateKey,certRequest,40961);
    }
    /**
     * @param privateKey   申请者私钥
     * @param securedMessage  SecuredMessage
     * @return 返回SecuredMessage
     */
    public SecuredMessage build(PrivateKey privateKey, SecuredMessage securedMessage) throws Exception {
        // Uses the same PSID as the CertRequest overload, so either input yields an enrollment
        // request message.
        return super.build(privateKey,securedMessage,40961);
    }

}
