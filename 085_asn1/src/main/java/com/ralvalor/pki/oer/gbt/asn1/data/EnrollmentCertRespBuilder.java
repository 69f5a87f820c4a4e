package com.ralvalor.pki.oer.gbt.asn1.data;

import com.ralvalor.pki.oer.gbt.asn1.Certificate;
import com.ralvalor.pki.oer.gbt.asn1.SecuredMessage;

import java.security.PrivateKey;

/**
 * Description: 注册证书申请响应加密构建类
 */
public class EnrollmentCertRespBuilder extends SecuredMessageBuild{

    /**
     * @param respData 响应数据
     * @param cert 证书
     * @param privateKey 私钥
     */
    public SecuredMessage build(PrivateKey privateKey,SecuredMessage respData,Certificate cert) throws Exception {
        // 40962: 注册证书申请响应的PSID
        return super.build(privateKey,respData, 40962,cert);
    }

}
