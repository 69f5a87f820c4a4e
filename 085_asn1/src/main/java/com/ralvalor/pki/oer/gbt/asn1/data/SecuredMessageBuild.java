package com.ralvalor.pki.oer.gbt.asn1.data;

import com.ralvalor.pki.oer.gbt.asn1.CertRequest;
import com.ralvalor.pki.oer.gbt.asn1.Certificate;
import com.ralvalor.pki.oer.gbt.asn1.ItsAidInt;
import com.ralvalor.pki.oer.gbt.asn1.SecuredMessage;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccCurveTypeEnum;

import java.security.PrivateKey;

/**
 * Description: 将请求、响应数据封装为签名的 SecuredMessage
 */
public class SecuredMessageBuild {

    /**
     * 申请者自签名：签名者为 self
     *
     * @param privateKey  申请者私钥
     * @param certRequest 证书请求
     * @param itsAid      PSID
     */
    protected SecuredMessage build(PrivateKey privateKey, CertRequest certRequest, int itsAid) throws Exception {
        return SecuredMessageBuilder.buildSelfSignedDataSecuredMessage(new ItsAidInt(itsAid), privateKey,
                certRequest.getEncode(), EccCurveTypeEnum.SGD_SM2);
    }

    /**
     * 申请者自签名：签名者为 self，签名数据为 securedMessage 的编码
     */
    protected SecuredMessage build(PrivateKey privateKey, SecuredMessage securedMessage, int itsAid) throws Exception {
        return SecuredMessageBuilder.buildSelfSignedDataSecuredMessage(new ItsAidInt(itsAid), privateKey,
                securedMessage.getEncode(), EccCurveTypeEnum.SGD_SM2);
    }

    /**
     * 由证书持有者签名：签名者为证书
     *
     * @param privateKey 证书对应的私钥
     * @param respData   响应数据
     * @param itsAid     PSID
     * @param cert       签名者证书
     */
    protected SecuredMessage build(PrivateKey privateKey, SecuredMessage respData, int itsAid, Certificate cert) throws Exception {
        return SecuredMessageBuilder.buildSignedDataSecuredMessage(new ItsAidInt(itsAid), privateKey, cert, respData.getEncode());
    }
}
