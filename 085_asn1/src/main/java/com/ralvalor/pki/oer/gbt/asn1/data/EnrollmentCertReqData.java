package com.ralvalor.pki.oer.gbt.asn1.data;

import com.ralvalor.pki.oer.base.Enumerated;
import com.ralvalor.pki.oer.gbt.asn1.CertRequest;

import java.security.PublicKey;

/**
 * Description: 构建注册证书申请请求信息
 */
public class EnrollmentCertReqData extends CertDataBuilder {


    /**
     * 构建注册证书请求
     * @param keyPair 证书申请者的公钥
     * @param tempKeyPair 临时公钥
     * @param itsService   证书申请者的itsID
     * @param subjectName   证书主体名称
     * @param certSubjectType 证书页用途类型
     */
    public CertRequest build(PublicKey keyPair, PublicKey tempKeyPair, String itsService, String subjectName, Enumerated.Value certSubjectType) throws Exception {
        // This exposes the package-private builder. keyPair and tempKeyPair are public keys,
        // passed straight through.
        return super.buildCertRequest(keyPair,tempKeyPair,itsService,subjectName,certSubjectType);
    }


}
