package com.ralvalor.pki.ca.certmanager.service.racert;

import com.ralvalor.pki.ca.certmanager.service.racert.bean.DownloadCertVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.FreezeCertVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.IssueRaCertVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RACertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RevokeCertVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.core.common.Result;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.crmf.CertTemplate;

/**
 * @Title：RA管理员证书管理接口
 */
public interface RaManagerCertService {

    /**
     * 签发RA管理员证书
     * @param rAmanagerCertReqVO 签发的证书需要填充的信息
     * @return 操作结果，成功200，失败-1
     */
   Result doIssueRaManagerCert(IssueRaCertVO rAmanagerCertReqVO);

    /**
     * RA服务CMP签发服务器证书
     * @param rAmanagerCertReqVO 签发的证书需要填充的信息
     * @return 操作结果，成功200，失败-1
     */
   Result doIssueRaServerCert(IssueRaCertVO rAmanagerCertReqVO);

    /**
     * 复核管理员证书
     * @param signSn 证书sn
     * @param encSn
     * @return 返回操作结果
     */
   Result doVerifyPriCertStatus(String signSn, String encSn);

    /**
     * 更新管理员证书信息，只更新签名证书
     * @param issueRaCertVO 更新的数据
     * @param certTemplate 新的模板信息
     * @param raId
     * @return 返回操作结果，成功200，失败-1
     */
    Result doUpdateRaManagerCert(IssueRaCertVO issueRaCertVO, CertTemplate certTemplate,
                                 Long raId);

    /**
     * 删除管理员证书
     * @param revokeCertVO　吊销原因参数
     * @return Result
     */
    Result deleteRaManagerCert(RevokeCertVO revokeCertVO);

   /**
    * 下载证书接口公共参数处理
    * @param downloadCertVO 请求参数集
    * @return Result
    */
   Result downloadCert(DownloadCertVO downloadCertVO);

   /**
    * 返回当前CA使用的密钥算法
    * @param keyAlg 密钥算法
    */
   Result getRootCaCertSn(int keyAlg);

    /**
     * 根据sn号查询证书详细信息
     * @return Result
     */
   Result getCertDetail(String sn, Integer type);

    /**
     * 证书查询
     *
     * @param crossCertQueryVO 请求参数
     * @return Result
     */
    Result getRACertList(RACertQueryVO crossCertQueryVO);

    /**
     * 获取证书信息
     * @param signSn 证书序列号
     * @param alg
     * @return 证书信息
     */
    Result getCertUpdateBaseInfo(String signSn, String alg);

    /**
     * 删除未确认的管理员证书
     * @param rAmanagerCertVO　吊销原因参数
     * @return Result
     */
    Result deleteNotAckManagerCert(RevokeCertVO rAmanagerCertVO);

   /**
    *
    * 存储管理员证书记录
    * @param raId
    * @param signCert
    * @param encCert
    * @param rAmanagerCertReqVO
    * @param templateInfoVO
    * @throws Exception
    */
    void saveRaAdminCert(Long raId, X509Certificate signCert, X509Certificate encCert, IssueRaCertVO rAmanagerCertReqVO, TemplateInfoVO templateInfoVO) throws Exception;

    /**
     * 吊销管理员证书
     * @param signSn sn号
     * @param alg 密钥算法
     * @param revokeRease 撤销原因
     * @param revokeNote 备注
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doRevokeManageDoubleCert(String signSn, Integer alg, int revokeRease, String revokeNote);

    /**
     * 证书吊销
     * @param revokeCertVO 吊销原因参数
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doRevokeCert(RevokeCertVO revokeCertVO);

    /**
     * 证书冻结
     * @param freezeVO 冻结证书参数
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doFreezeCert(FreezeCertVO freezeVO);

    /**
     * 证书解冻
     * @param freezeVO 证书解冻参数
     * @return 操作结果 成功 200，不成功 -1
     */
    Result doUnFreezeCert(FreezeCertVO freezeVO);
}
