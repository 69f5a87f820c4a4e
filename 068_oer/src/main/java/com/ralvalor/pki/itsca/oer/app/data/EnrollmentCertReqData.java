package com.ralvalor.pki.itsca.oer.app.data;

import com.ralvalor.pki.itsca.oer.asn1.CertRequest;
import com.ralvalor.pki.itsca.oer.asn1.base.Enumerated;

import java.security.PublicKey;

public class EnrollmentCertReqData extends CertDataBuilder {

    /**
     * 构建CertRequest
     *
     * @param publicKey 证书公钥
     * @param enrolmentPublicKey    注册证书申请使用的公钥
     * @param itsId ID
     * @param subjectName 证书名称
     * @return CertRequest
     * @throws Exception
     */
    public CertRequest build(PublicKey publicKey,
                             PublicKey enrolmentPublicKey,
                             String itsId,
                             String subjectName,
                             Enumerated.Value subjectTypeValue) throws Exception {

        return super.buildCertRequest(publicKey, enrolmentPublicKey, itsId, subjectName,subjectTypeValue);
    }
}
