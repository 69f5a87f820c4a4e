package com.ralvalor.pki.ra.manager.sdk.cmp;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.sdk.cmp.bean.CertLifeInfo;

/**
 * Methods report outcome through Result, holding data on success and the reason on failure. Many
 * parameters are adjacent Strings, so swapped DNs or serial numbers still compile.
 */
public interface CertLifeCycleManager {
    /**
     * 请求申请个人用户证书
     *
     * @return 成功是成功数据，
     * 失败是失败原因
     */
    Result issueUserCert(String applyNo,String raDN,byte[] publicKey,String caDN ,String subDN,String subAltName,String signSn,
                         String tempNo,String tempParas,int keySize, String signAlg, Integer certPatterm,String transId);

    /**
     * Same parameter list and order as issueUserCert, so callers can switch between the two
     * without reordering arguments.
     */
    Result issueBusinessCert(String applyNo,String raDN,byte[] publicKey,String caDN ,String subDN,String subAltName,String signSn,
                             String tempNo,String tempParas,int keySize, String signAlg, Integer certPatterm,String transId);

    /**
     * @param del    是否删除证书
     */
    Result updateUserCert(String applyNo,String raDN,byte[] publicKey,String caDN ,String subDN,String subAltName,
                          String signSn, String tempNo, String tempParas,int keySize ,String signAlg, String certSnSign, boolean del,
                          Integer certPatterm,String transId);

    /**
     * 吊销证书
     *
     * @param reason 吊销原因
     * @return Result
     */
    Result revokeUserCert(String applyNo,String caDN,String transId,String subDN, String snSign, int reason, String raDN);

    /**
     * 冻结或者解冻证书
     *
     * @param certLifeInfo 请求参数
     * @param isFreeze     是否冻结
     * @param revokedTime  冻结或者解冻的时间
     * @return Result
     */
    Result freezeUserCert(CertLifeInfo certLifeInfo, int isFreeze, String revokedTime);

    /**
     * 恢复证书
     */
    Result recoveryUserCert(String applyNo,String raDN,String caDN,byte[] publicKey,String signSn,String transId,String signAlg, String userCertDn, Integer keyFormat);

    /**
     * 请求管理证书
     *
     * @param signSn    签名证书的sn
     * @param isEncrypt 是否为加密证书
     * @return Result
     */
    Result issueManageCert(boolean isEncrypt, String subDN, byte[] publicKey, String raDN ,String caDN,String subAltName,String signSn,
                           String tempNo, String tempParas, int keySize,String transId);

    /**
     * 更新管理证书
     *
     * @param beforeSignSn 旧证书SN
     * @return Result
     */
    Result updateManageCert(boolean isEncrypt,String subDN,byte[] publicKey,String raDN ,String caDN,String subAltName,String signSn,
                            String tempNo, String tempParas, int keySize,String transId,String beforeSignSn, boolean delete);

    /**
     * 吊销管理证书
     *
     * @param signSn 签名证书SN
     * @param revokeReason 撤销原因描述
     */
    Result revokeManageCert(String raDN,String caDN,String signSn, String subDN, int reason, String revokeReason);


    /**
     * @return Result 异步返回
     */
    Result issueCertResp(String raDN,String transId,int reason,String publicKey);

    /**
     * @return Result 异步返回证书申请错误
     */
    Result sendErrorCMPMessage(String raDN,String transId,int errorCode,String certSignSn, int pkiStatus, String errorMsg);



}
