/*
 * Declares the certificate lifecycle operations for end-user certificates: issue, update, revoke,
 * freeze or unfreeze, and recover. It also declares issue, update and revoke for management
 * certificates, plus two calls that send an asynchronous response or an error for a pending
 * request. Every method returns a Result; on issue, its doc says this holds the success data or
 * the failure reason. Most calls take the RA and CA DN strings, and the issue, update, recovery
 * and reply calls also take a transId; the two revoke methods do not.
 */
package com.ralvalor.pki.ra.manager.sdk.cmp;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.sdk.cmp.bean.CertLifeInfo;

/**
 * Every operation here takes loose values, except freezeUserCert, which takes a CertLifeInfo bean
 * together with an operation type and a reason text.
 */
public interface CertLifeCycleManager {
    /**
     * 请求申请个人用户证书
     *
     * @return 成功是成功数据，
     * 失败是失败原因
     */
    Result issueUserCert(String applyNo,String cardNo,byte[] publicKeyByte,String raDN ,String caDN,String transId,String tempNo,
                         String tempParas,String signAlg,int certValidity, String userCertDN, Integer keyFormat,String businessId);

    /**
     * The parameter list is identical to issueUserCert's, including the public key bytes, template
     * number and parameters, validity, keyFormat and businessId. Only the choice of method
     * separates a business certificate request from a user one.
     */
    Result issueBusinessCert(String applyNo,String cardNo,byte[] publicKeyByte,String raDN ,String caDN,String transId,String tempNo,
                             String tempParas,String signAlg,int certValidity, String userCertDN, Integer keyFormat,String businessId);

    /**
     * @param isUpdateKey 是否更新密钥对,true:更新,false不更新
     */
    Result updateUserCert(String applyNo,String cardNo,byte[] publicKeyByte,String raDN ,String caDN,String transId,
                          String tempNo, String tempParas, String signAlg,int certValidity ,String userCertDN, String signSn, boolean isUpdateKey,
                          Integer keyFormat,String businessId);

    /**
     * 吊销证书
     *
     * @param revokeType 撤销原因
     * @return Result
     */
    Result revokeUserCert(String applyNo,String raDN,String caDN,String signSn, String userCertDn, int revokeType, String revokeReason);

    /**
     * 冻结或者解冻证书
     *
     * @param certLifeInfo 请求参数
     * @param applyType 证书操作类型
     * @param freezeReason 冻结原因描述
     * @return Result
     */
    Result freezeUserCert(CertLifeInfo certLifeInfo, int applyType, String freezeReason);

    /**
     * 恢复证书
     */
    Result recoveryUserCert(String applyNo,String raDN,String caDN,byte[] publicKey,String signSn,String transId,String signAlg, String userCertDn, Integer keyFormat);

    /**
     * 请求管理证书
     *
     * @param transId 事务ID
     * @param isUKey 是否使用UKey
     * @return Result
     */
    Result issueManageCert(boolean isUKey, String cardNo, byte[] signPubKey, String encPubKey ,String raDN,String caDN,String transId,
                           String tempNo, String signAlg, int certValidity,String certDN);

    /**
     * 更新管理证书
     *
     * @param signSn 旧证书SN
     * @return Result
     */
    Result updateManageCert(boolean isUKey,String cardNo,byte[] signPubKey,String encPubKey ,String raDN,String caDN,String transId,
                            String tempNo, String signAlg, int certValidity,String certDN,String signSn, boolean isUpdateKey);

    /**
     * 吊销管理证书
     *
     * @param signSn 签名证书SN
     * @param revokeReason 撤销原因描述
     */
    Result revokeManageCert(String raDN,String caDN,String signSn, String userCertDn, int revokeType, String revokeReason);


    /**
     * @return Result 异步返回
     */
    Result issueCertResp(String raDN,String caDN,int applyUserType,String transId);

    /**
     * @return Result 异步返回证书申请错误
     */
    Result sendErrorCMPMessage(String raDN,String caDN,int applyUserType,String transId, int errorCode, String errorMsg);



}
