package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.Map;

public interface CertApplyService {

    /**
     * startTime and endTime are passed as Strings, so their format is not checked by the type.
     */
    Result listUserApply(String userName, String systemFlag, int userType, int applyType, int status, int type, String startTime, String endTime);

    Result updateCertApplyInfo(String applyId, String dateStr, int status, Long id);

    /**
     * Differs from insertCertApplyRecord: it takes a csr string in place of publickey, and
     * isSponsor in place of needProxySign.
     */
    Result insertCertApplyRecordScep(int userType, int organId, String name, String dn, int status, String csr, int type, boolean isEnc, boolean isSponsor);

    Result insertCertApplyRecord(int userType, int organId, String name, String dn, int status, String publickey, int type, boolean isEnc, boolean needProxySign);

    Result verifyUserCertApplyDn(String dn, long userId, String userName);

    /**
     * Overload that checks the dn alone, without userId or userName.
     */
    Result verifyUserCertApplyDn(String dn);

    Result verifyUserCertApply(String name, int type);

    Result issueCert(String applyId, IssueApplyDTO issueApply,byte[] certIds, String action);

    Result updateCert(UpdateApplyDTO updateApply, byte[] certIds);

    /**
     * keyAndCert values are typed Object, so callers must cast what they read. keyType is boxed
     * and may be null.
     */
    Result issueUserCert(Integer applyType, String vendorCode, Integer userId, int organId, String name, String dn, String templateId, byte[] issueCsr, int type, boolean isEnc, boolean needProxySign, Map<String, Object> keyAndCert, Integer keyType);

    Result issueUserCertByKeyStore(int organId, String name, int type, boolean isEnc, Integer keyType);

    Result issueUserCertBatch(String chainCode, Integer keyType);

    Result issueUserCertBatchOne(Long id, Integer keyType);

    Result formatUserCertInfo(String name);

    Result listApplyRecord(String topOrganName);

    Result checkUserCertApply(String paramNumber, String organId, int userType, boolean needHistory, String dn, boolean checkFreezeAndApply);

    Result issueUserCertRespScep(String orderId, String dn);

    Result issueUserCertResp(String certSn, String status, boolean isEnc);

    Result getUserCertStatus(String applyIds);

    Result genErrorMsgContent(String id, int failType, String errorReason, boolean isSign);

    /**
     * Same as the overload above, with an added category argument.
     */
    Result genErrorMsgContent(String id, int failType, String errorReason, boolean isSign, String category);

    Result defaultContainer(String systemFlag);

    Result getDefaultContainer();

    Result getBaseDn(String systemFlag);

    Result getRaBaseDn();

    Result nameConstraintsCheck(Long userId, int userType, String userName);

    /**
     * The only method here that declares throws Exception, so every caller must handle or rethrow
     * it.
     */
    PrivateKey convertToEncPriKey(KeyPair keyPair, String encPrivateKeyAlgorithm, String password) throws Exception;
}
