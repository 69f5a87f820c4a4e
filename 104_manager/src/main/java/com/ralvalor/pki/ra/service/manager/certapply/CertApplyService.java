/*
 * Declares the certificate-application service: listing and recording applications, verifying DNs,
 * issuing and updating user certificates singly or in batches, building error-message content, and
 * handling the default container and base DN. Every method returns a Result except
 * convertToEncPriKey. That method returns a PrivateKey and is the only one declared to throw
 * Exception.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.Map;

public interface CertApplyService {

    Result listUserApply(String userCA, String userName, int userType, int applyStatus, int pageNo, int pageSize, String startTime, String endTime);

    Result updateCertApplyInfo(String certDn, String applyNo, int applyStatus, Long tempId);

    /**
     * Has the same parameter list as insertCertApplyRecord below except the fourth argument, which
     * is an admin certificate DN here instead of systemFlag.
     */
    Result insertCertApplyRecordScep(int applyType, int operateType, String applyNo, String adminCertDn, int applyStatus, String remark, int operateResult, boolean isAudit, boolean isOnline);

    Result insertCertApplyRecord(int applyType, int operateType, String applyNo, String systemFlag, int applyStatus, String remark, int operateResult, boolean isAudit, boolean isOnline);

    /**
     * The one-argument overload below checks a DN alone, without a user id or applyNo.
     */
    Result verifyUserCertApplyDn(String dn, long userId, String applyNo);

    Result verifyUserCertApplyDn(String dn);

    Result verifyUserCertApply(String signSn, int applyType);

    Result issueCert(String systemFlag, IssueApplyDTO issueApply,byte[] publicKey, String adminCertDn);

    Result updateCert(UpdateApplyDTO updateApply, byte[] publicKey);

    Result issueUserCert(Integer keyIndex, String priKeyPwd, Integer certFormatType, int applyType, String applyNo, String systemFlag, String cardNo, byte[] request, int requestType, boolean isOnline, boolean isUKey, Map<String, Object> extParam, Integer keyFormat);

    Result issueUserCertByKeyStore(int certFormatType, String applyNo, int applyType, boolean keepFiles, Integer keyType);

    /**
     * Takes applyIds as one String, while issueUserCertBatchOne takes a single Long id; both also
     * take a keyType.
     */
    Result issueUserCertBatch(String applyIds, Integer keyType);

    Result issueUserCertBatchOne(Long id, Integer keyType);

    Result formatUserCertInfo(String userCertInfo);

    Result listApplyRecord(String applyNo);

    Result checkUserCertApply(String applyNo, String systemFlag, int applyType, boolean pass, String checkInfo, boolean isOnline);

    Result issueUserCertRespScep(String orderId, String dn);

    Result issueUserCertResp(String applyNo, String systemFlag, boolean isOnline);

    Result getUserCertStatus(String applyIds);

    Result genErrorMsgContent(String applyNo, int errorCode, String errorMsg, boolean isOnline);

    /**
     * Overload that adds systemFlag to the four arguments of the version above.
     */
    Result genErrorMsgContent(String applyNo, int errorCode, String errorMsg, boolean isOnline, String systemFlag);

    Result defaultContainer(String defaultContainer);

    Result getDefaultContainer();

    Result getBaseDn(String tempNo);

    Result getRaBaseDn();

    Result nameConstraintsCheck(Long userId, int userType, String userName);

    /**
     * Takes a KeyPair, an algorithm name and a password and yields a PrivateKey. Failures surface
     * as a checked Exception, not as a Result.
     */
    PrivateKey convertToEncPriKey(KeyPair keyPair, String encPrivateKeyAlgorithm, String password) throws Exception;
}
