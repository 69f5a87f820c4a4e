/*
 * Declares the certificate lifecycle contract: issuing, updating, revoking, freezing and
 * recovering user certificates, plus issuing, updating and revoking administrator certificates,
 * then acknowledging or rejecting a transaction. Every method returns the shared Result type. Most
 * requests carry an order number and a user-info string, and the two update methods also take the
 * old certificate serial and an updateKey flag. The interface fixes no call order, though
 * issueCertResp and sendErrorCMPMessage both address a transaction by tranNo and appId.
 */
package com.ralvalor.pki.ra.manager.sdk.cmp;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.sdk.cmp.bean.CertLifeInfo;

/**
 * Validity is an Integer for user issue, update and recovery, but a String for revoke, freeze and
 * the error message.
 */
public interface CertLifeCycleManager {

    /**
     * 签发用户证书
     */
    Result issueUserCert(String orderNo, String userInfo, byte[] certReq, String keyAlg,
                         String keyLen, String appId, String ou, String appAlg, String appNo, int certType, String containerId,
                         Integer validity);

    /**
     * 更新用户证书
     */
    Result updateUserCert(String orderNo, String userInfo, byte[] certReq, String keyAlg,
                          String keyLen, String appId, String ou, String appAlg, String appNo, int certType, String containerId,
                          String oldCertSn, boolean updateKey, Integer validity);

    /**
     * 吊销用户证书
     */
    Result revokeUserCert(String orderNo, String userInfo, String certSn,
                          String signAlg, String appId, int revokeReason, String validity);

    /**
     * 冻结用户证书
     */
    Result freezeUserCert(CertLifeInfo certLifeInfo, int freezeReason, String validity);

    /**
     * 恢复用户证书
     */
    Result recoveryUserCert(String orderNo, String userInfo, String certSn, byte[] certReq,
                            String keyAlg, String keyLen, String appId, String ou, Integer validity);

    /**
     * 签发管理员证书
     */
    Result issueManageCert(String orderNo, String userInfo, String keyAlg,
                           String keyLen, String appId, String ou, String appAlg, String appNo, int certType, String containerId);

    /**
     * 更新管理员证书
     */
    Result updateManageCert(String orderNo, String userInfo, String keyAlg,
                            String keyLen, String appId, String ou, String appAlg, String appNo, int certType, String containerId,
                            String oldCertSn, boolean updateKey);

    /**
     * 吊销管理员证书
     */
    Result revokeManageCert(String orderNo, String userInfo, String certSn,
                            String signAlgorithm, int revokeReason, String appId);

    /**
     * 签发完成应答
     */
    Result issueCertResp(String tranNo, String appId, int customErr, String msg);

    /**
     * Unlike issueCertResp, this also takes an error-body type code and a validity string, whose
     * allowed values the interface leaves to implementations.
     */
    Result sendErrorCMPMessage(String tranNo, String appId, int customErr, String msg, int errBodyType, String validity);
}
