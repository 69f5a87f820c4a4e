package com.ralvalor.pki.ca.certmanager.service.racert;

import com.ralvalor.pki.ca.core.common.Result;

import java.security.PublicKey;

import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * @Title：管理员证书管理CMP服务
 */
public interface OpenApiCMPManagerService
{
    /**
     * 发放管理员证书
     *
     * @param signPublicKey      签名证书公钥
     * @param encPublicKey       加密的公钥信息
     * @param certDn             证书DN
     * @param signCertPwd        签名证书吊销码
     * @param encCertPwd         加密证书吊销码
     * @param certTemplate       证书模板信息
     * @param notAfter           有效时长
     * @param token              令牌
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doIssueManagerCert(PublicKey signPublicKey, PublicKey encPublicKey,
                              X500Name certDn, String signCertPwd, String encCertPwd, CertTemplate certTemplate,
                              Long notAfter, String token);
    /**
     * 更新管理员证书
     * @param signCertSn 签名证书sn
     * @param keyAlg 密钥算法
     * @param certTemplate 证书模板信息
     * @param signPublicKey 签名证书公钥
     * @param encPublicKey 加密证书公钥
     * @param certDn 证书DN
     * @param certNotAfter 证书有效期
     * @param pwd 吊销码
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doUpdateManagerCert( String signCertSn, Integer keyAlg, CertTemplate certTemplate, PublicKey signPublicKey,
                                PublicKey encPublicKey, X500Name certDn,
                                Long certNotAfter, String pwd);
    /**
     * 确认管理员证书状态
     * @param publicKey 签名证书或加密证书公钥
     * @return
     */
    Result doAckManagerCertStatus(String publicKey);

    /**
     * 确认管理员证书状态异常处理
     * @param publicKey 签名证书或加密证书公钥
     * @param errorMsg 错误信息
     * @return
     */
    Result doErrAckManagerCertStatus(String publicKey, ErrorMsgContent errorMsg);

    /**
     * 吊销管理员证书
     * @param sn sn号
     * @param keyAlg 密钥算法
     * @param reason 吊销原因
     * @param revokeCode 吊销码
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doRevokeManagerCert(String sn, Integer keyAlg, int reason, String revokeCode);
}
