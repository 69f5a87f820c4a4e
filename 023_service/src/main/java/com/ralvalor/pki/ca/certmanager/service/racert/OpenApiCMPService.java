package com.ralvalor.pki.ca.certmanager.service.racert;

import com.ralvalor.pki.ca.certmanager.service.usercert.bean.UserCertSnVO;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaInfoVO;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Map;

import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * @Title：CMP服务
 * <p>
 * @Description：包括获取CA列表，获取申请用户证书证书的相关信息,发证，双证发证，吊销，挂失，解挂，帐户下所有账户证书更新（默认更新所有支持证书更新的模板），获取有效证书将要过期的证书列表（证书下载时使用）
 * <p>
 */
public interface  OpenApiCMPService {

    /**
     * 获取CA列表
     * @return 操作结果 成功 200，不成功 -1
     */
    Map<String,CaInfoVO> getCaInfo();

    /**
     * 用户证书申请页面时，获取申请用户证书证书的相关信息
     * @return 操作结果 成功 200，不成功 -1
     */
    UserCertSnVO getUserCertSn();

    /**
     * 发放用户证书(单证)
     * @param signPublicKey p10证书申请文件
     * @param certDn 证书DN
     * @param signCertPwd 签名吊销码
     * @param certTemplate 证书模板信息
     * @param notAfter 有效时长
     * @return 操作结果 成功 200，不成功 -1
     */
    Result issueUserCert( PublicKey signPublicKey, X500Name certDn, String signCertPwd, String enCertPwd,
                          CertTemplate certTemplate,  Long notAfter, String token);

    /**
     * 双证下载发证
     * @param signSn 签名证书sn
     * @param encSn 加密证书sn
     * @param signPublicKey 签名证书公钥
     * @param receiver 证书dn
     * @param certTemplate 证书模板
     * @param notAfter 签名证书有效期
     * @param token 令牌
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doIssueUserDoubleCert(BigInteger signSn, BigInteger encSn, PublicKey signPublicKey, X500Name receiver,
                                 String signCertPwd, String encCertPwd, CertTemplate certTemplate, Long notAfter, String token);

    /**
     *
     * 撤销用户证书
     * @param sn
     * @param keyAlg
     * @param isRevocation
     * @param reason
     * @param pwd
     * @param isDouble
     * @return
     */
    Result doRevokeUserCert(String sn, Integer keyAlg, boolean isRevocation, int reason, String pwd, boolean isDouble);

    /**
     * 冻结证书
     * @param sn
     * @param password
     * @return Result
     */
    Result doFreezeUserCert(String sn, String password);

    /**
     * 解冻证书
     * @param sn
     * @param pwd
     * @return Result
     */
    Result doUnFreezeUserCert(String sn, String pwd);

    /**
     * 更新单用户证书
     * @param signCertSn 签名证书sn
     * @param keyAlg 密钥算法
     * @param certTemplate 模板信息,这里其实只更新签名证书
     * @param publicKey 签名证书公钥
     * @param signCertDN 签名证书DN
     * @param signCertNotAfter 有效期
     * @return 操作结果 成功 200，不成功 -1
     */
    Result userCertUpdate(String signCertSn, Integer keyAlg, CertTemplate certTemplate, PublicKey publicKey,
                          X500Name signCertDN, Long signCertNotAfter, String pwd);

    /**
     * 更新用户证书
     * @param userCertSnVO SN证
     * @param keyAlg 密钥算法
     * @param certTemplate 证书模板信息
     * @param signPublicKey 签名证书公钥
     * @param signCertDN 签名证书DN
     * @param signCertNotAfter 签名证书有效期
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doUpdateUserCert(UserCertSnVO userCertSnVO, String encCertTemplateId, Integer keyAlg, CertTemplate certTemplate,
                            PublicKey signPublicKey, X500Name signCertDN, Long signCertNotAfter, String pwd);

    /**
     * 加密证书恢复
     * @param signCertSn 签名证书sn
     * @param keyAlg 密钥算法
     * @param encPublicKey 加密证书公钥
     * @param encCertDN 加密证书DN
     * @param encCertNotAfter 加密证书有效期
     * @param sessionId 会话标识
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doRecoveryUserDoubleCert(String signCertSn, Integer keyAlg, PublicKey encPublicKey, X500Name encCertDN,
                                    Long encCertNotAfter, String sessionId);

    /**
     *  确认用户证书状态
     * @param publicKey 签名证书或加密证书公钥
     * @return 操作结果 成功 200，不成功 -1
     */
    Result getServerCertInfoBySignSn(String publicKey, Integer type);

    /**
     * 确认证书状态
     * @param publicKey 公钥
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doAckCertIssueStatus(String publicKey);

    /**
     * 确认证书状态异常处理
     * @param publicKey
     * @param errorMsg
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doErrorAckCertIssueStatus(String publicKey, ErrorMsgContent errorMsg);

    /**
     * 返回证书最后一次更新时间
     * @param sn 证书序列号
     * @param keyAlg 密钥算法
     * @return Result
     */
    Result getCertLastUpdateTime(String sn, Integer keyAlg, Integer version);
}
