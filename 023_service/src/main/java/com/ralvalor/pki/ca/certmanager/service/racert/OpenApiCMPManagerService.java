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
     * @param dn             证书DN
     * @param tempNo
     * @param tempParas
     * @param certTemplate       证书模板信息
     * @param raId
     * @param reqId
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doIssueManagerCert(PublicKey signPublicKey, PublicKey encPublicKey,
                              X500Name dn, String tempNo, String tempParas, CertTemplate certTemplate,
                              Long raId, String reqId);
    /**
     * 更新管理员证书
     * @param signSn 签名证书sn
     * @param alg 密钥算法
     * @param certTemplate 证书模板信息
     * @param signPublicKey 签名证书公钥
     * @param encPublicKey 加密证书公钥
     * @param dn 证书DN
     * @param raId
     * @param reqId
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doUpdateManagerCert( String signSn, Integer alg, CertTemplate certTemplate, PublicKey signPublicKey,
                                PublicKey encPublicKey, X500Name dn,
                                Long raId, String reqId);
    /**
     * 确认管理员证书状态
     * @param reqId
     * @return
     */
    Result doAckManagerCertStatus(String reqId);

    /**
     * 确认管理员证书状态异常处理
     * @param reqId
     * @param errorMsgContent 错误信息
     * @return
     */
    Result doErrAckManagerCertStatus(String reqId, ErrorMsgContent errorMsgContent);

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
