/*
 * Drives certificate applications from review through issuance, confirmation and failure handling
 * against a CA reached through CertLifeCycleManager, keeping apply rows, user-certificate rows and
 * apply records in step. The issuance paths take a fresh CMP transaction id, cache it per apply
 * number in RaSdkCache, call the CA and store the returned certificates as unconfirmed. confirm or
 * genErrorMsgContent later reuse that cached id to report the outcome to the CA, then drop it. The
 * keyStore paths generate the key pair locally, issue, confirm at once and package the files; the
 * batch path runs them through BatchService and zips what each apply left on disk.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.ca.asn1.SM2EnvelopedData;
import com.ralvalor.ca.bean.SignedAndEnvelopedData;
import com.ralvalor.ca.pkcs7.Pkcs7Utils;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ApplyTypeEnum;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.config.Container;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.util.cert.CertDnVerifyUtils;
import com.ralvalor.pki.ra.core.util.cert.CertExtendUtil;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.DnUtil;
import com.ralvalor.pki.ra.core.util.cert.KeyStoreUtils;
import com.ralvalor.pki.ra.core.util.cert.KeyUtils;
import com.ralvalor.pki.ra.core.util.cert.P10Utils;
import com.ralvalor.pki.ra.core.util.file.FileUtils;
import com.ralvalor.pki.ra.core.util.file.ZipUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.ApplyRecordDao;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.FreezeApplyDao;
import com.ralvalor.pki.ra.manager.dao.IssueApplyDao;
import com.ralvalor.pki.ra.manager.dao.RecoveryApplyDao;
import com.ralvalor.pki.ra.manager.dao.RevokeApplyDao;
import com.ralvalor.pki.ra.manager.dao.UpdateApplyDao;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.ApplyRecordDO;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.CertApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.FreezeApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.IssueApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.RecoveryApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.RevokeApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.UpdateApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.manager.sdk.cmp.CertLifeCycleManager;
import com.ralvalor.pki.ra.manager.sdk.cmp.bean.CertLifeInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.BatchResultOption;
import com.ralvalor.pki.ra.service.manager.certapply.thread.CertApplyCallable;
import com.ralvalor.pki.ra.service.manager.login.bean.CurrentAdminInfo;
import com.ralvalor.pki.ra.service.manager.system.SystemService;
import com.ralvalor.pki.ra.service.manager.usercert.UserCertService;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 证书申请的审核、签发、确认与错误处理。
 * 申请状态：1待审核 2审核未通过 3待签发 4签发失败 5已签发 6撤销失败 7已撤销 8冻结失败 9已冻结 10解冻失败 11已解冻；
 * 签发得到的用户证书先以待确认（0）入库，确认后为正常（1）。
 * 申请记录的操作结果：1录入 2修改 3审核不通过 4审核通过 5撤销失败 6撤销成功 7签发失败 8签发成功
 * 9冻结失败 10冻结成功 11解冻失败 12解冻成功
 */
@Service
public class CertApplyServiceImpl implements CertApplyService {

    /**
     * File suffix used in toCertFiles for the DER-encoded signature and encryption certificates.
     */
    private static final String SUFFIX_CER = "cer";

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    CertApplyDao certApplyDao;

    @Autowired
    IssueApplyDao issueApplyDao;

    @Autowired
    UpdateApplyDao updateApplyDao;

    @Autowired
    RevokeApplyDao revokeApplyDao;

    @Autowired
    RecoveryApplyDao recoveryApplyDao;

    @Autowired
    FreezeApplyDao freezeApplyDao;

    @Autowired
    ApplyRecordDao applyRecordDao;

    @Autowired
    UserCertDao userCertDao;

    @Autowired
    BaseUserDao baseUserDao;

    @Autowired
    CaCertDao caCertDao;

    /**
     * Template lookup by template id. A missing template stops issuance before any CA message is
     * sent.
     */
    @Autowired
    CertTempCache certTempCache;

    /**
     * Holds the CA transaction id per apply number between issuance and confirmation or error
     * reporting. It also supplies the counters for new transaction ids and pair-certificate
     * indexes.
     */
    @Autowired
    RaSdkCache raSdkCache;

    /**
     * Sends the issue, update, recovery, revoke, freeze, confirm and error CMP messages to the CA.
     */
    @Autowired
    CertLifeCycleManager certLifeCycleManager;

    /**
     * Used for the RA base DN and for the CA template name constraints.
     */
    @Autowired
    CaBusinessManager caBusinessManager;

    /**
     * Supplies the RA and CA server subjects that every CA message carries, through
     * serviceDnNames.
     */
    @Autowired
    CertApplyHelperService certApplyHelperService;

    @Autowired
    UserCertService userCertService;

    @Autowired
    SystemService systemService;

    /**
     * Runs the per-apply callables of issueUserCertBatch. issueUserCertBatch reads result key 0 as
     * successes and key 1 as failures.
     */
    @Autowired
    BatchService batchService;

    /**
     * 分页查询证书申请
     *
     * @param userCA    用户CA
     * @param userName  用户名（模糊）
     * @param userType  用户类型，0不限
     * @param applyStatus 申请状态，0不限
     */
    @Override
    public Result listUserApply(String userCA, String userName, int userType, int applyStatus, int pageNo, int pageSize,
                                String startTime, String endTime) {
        // userCA is the first parameter here but is passed after pageSize to the DAO, following
        // the DAO's argument order.
        return Result.success(certApplyDao.listPageUserCert(userName, userType, applyStatus, pageNo, pageSize, userCA,
                startTime, endTime));
    }

    /**
     * 更新申请的主题、状态与模板，操作员为当前登录管理员
     */
    @Override
    public Result updateCertApplyInfo(String certDn, String applyNo, int applyStatus, Long tempId) {
        // With no logged-in admin, the update is stored with admin id 0 and a null admin DN.
        long adminId = 0;
        String adminCertDn = null;
        CurrentAdminInfo admin = currentAdmin();
        if (null != admin) {
            adminId = admin.getId();
            adminCertDn = admin.getCertDn();
        }
        // Exactly one changed row counts as success. Zero rows (for example an unknown apply
        // number) or more than one is a failure.
        if (1 != certApplyDao.updateCertApplyInfo(applyNo, certDn, applyStatus, adminId, adminCertDn, tempId)) {
            return Result.failure(ErrorEnum.UPDATE_CERT_APPLY_INFO_FAIL);
        }
        return Result.success();
    }

    /**
     * SCEP申请记录，操作者为SCEP设备
     */
    @Override
    public Result insertCertApplyRecordScep(int applyType, int operateType, String applyNo, String adminCertDn, int applyStatus,
                                            String remark, int operateResult, boolean isAudit, boolean isOnline) {
        // The device DN is stored as given with admin id 0, without the system-certificate lookup
        // that insertCertApplyRecord does.
        return saveApplyRecord(applyType, operateType, applyNo, 0L, adminCertDn, applyStatus, remark, operateResult);
    }

    /**
     * 申请记录；在线申请的操作者为接入实体（其证书主题），离线申请为当前登录管理员
     *
     * @param isAudit 自动审核产生的记录
     */
    @Override
    public Result insertCertApplyRecord(int applyType, int operateType, String applyNo, String systemFlag, int applyStatus,
                                        String remark, int operateResult, boolean isAudit, boolean isOnline) {
        long adminId = 0;
        String adminCertDn = null;
        // Online: the system flag is resolved to the access entity's certificate DN. When the flag
        // is blank or has no DN, the raw flag itself is stored, so a null flag gives a null DN.
        if (isOnline) {
            adminCertDn = StringUtils.isBlank(systemFlag) ? null : certApplyDao.getSystemCertDn(systemFlag);
            if (null == adminCertDn) {
                adminCertDn = systemFlag;
            }
        } else {
            // Offline: the console admin from the security context is the operator, or id 0 with a
            // null DN when there is none.
            CurrentAdminInfo admin = currentAdmin();
            if (null != admin) {
                adminId = admin.getId();
                adminCertDn = admin.getCertDn();
            }
        }
        return saveApplyRecord(applyType, operateType, applyNo, adminId, adminCertDn, applyStatus, remark, operateResult);
    }

    /**
     * 校验申请DN：格式、关键字与顺序，且不与其他用户的证书或申请重复
     */
    @Override
    public Result verifyUserCertApplyDn(String dn, long userId, String applyNo) {
        // The format checks run first. The duplicate queries then compare the normalized DN
        // returned in the result, not the raw input.
        Result result = verifyUserCertApplyDn(dn);
        if (!result.isSuccess()) {
            return result;
        }
        String certDn = (String) result.getInfo();
        // Both counts are scoped by the user id. Any count above zero rejects the DN, and the
        // certificate table is checked before the apply table.
        if (userCertDao.getUserCertByUserIdAndCertDN(certDn, userId) > 0) {
            return Result.failure(ErrorEnum.USER_CERT_DN_HAVE_SAME_APPLY_CERT_DN);
        }
        if (certApplyDao.getCertApplyCountByCertDn(certDn, userId) > 0) {
            return Result.failure(ErrorEnum.CERT_APPLY_CERT_DN_IS_EXIST);
        }
        return result;
    }

    /**
     * 校验DN格式、关键字与顺序，成功时返回规范化的DN
     */
    @Override
    public Result verifyUserCertApplyDn(String dn) {
        X500Name x500Name;
        try {
            // Any parse exception becomes a format error, and its message is discarded.
            x500Name = DnUtil.getRFC4519X500Name(dn);
        } catch (Exception e) {
            return Result.failure(ErrorEnum.CERT_DN_IS_NOT_FORMAT);
        }
        // The keyword check comes before the order check. The failing result of either is returned
        // unchanged.
        Result result = CertDnVerifyUtils.checkDn(x500Name);
        if (!result.isSuccess()) {
            return result;
        }
        result = CertDnVerifyUtils.checkCertDnSort(x500Name);
        if (!result.isSuccess()) {
            return result;
        }
        // The info is the X500Name's string form, which the two-argument overload reads back as
        // the DN to check for duplicates.
        return Result.success(x500Name.toString());
    }

    /**
     * 校验签名证书能否发起该类申请（2更新 3撤销 4恢复 5冻结 6解冻），成功时返回证书信息
     */
    @Override
    public Result verifyUserCertApply(String signSn, int applyType) {
        UserCertDO userCert = userCertDao.getUserCertBaseInfo(signSn);
        if (null == userCert) {
            return Result.failure(ErrorEnum.GET_USER_CERT_INFO_IS_EMPTY);
        }
        // Expiry is checked before any per-type rule. An expired certificate therefore reports
        // not-normal status even for an unfreeze request, which would otherwise report not-frozen.
        if (userCert.getFailureTime().getTime() < System.currentTimeMillis()) {
            return Result.failure(ErrorEnum.USER_CERT_IS_NOT_NORMAL_STATUS);
        }
        BaseUserDO baseUser = baseUserDao.getBaseUserInfo(userCert.getUserId());
        if (null == baseUser) {
            return Result.failure(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
        }
        // User status 1 means stopped and blocks every apply type.
        if (1 == baseUser.getStatus()) {
            return Result.failure(ErrorEnum.APPLY_USER_STATUS_IS_STOP);
        }
        int certStatus = userCert.getCertStatus();
        switch (applyType) {
            case 2:
                if (Constants.CERT_STATUS_NORMAL_1 != certStatus) {
                    return Result.failure(ErrorEnum.USER_CERT_IS_NOT_NORMAL_STATUS);
                }
                if (updateApplyDao.getUnClosedUpdateApplyNum(signSn) > 0) {
                    return Result.failure(ErrorEnum.SIGN_SN_HAS_UPDATE_APPLY_NOT_CLOSED);
                }
                break;
            case 3:
                // Revocation accepts a certificate that is either normal or frozen.
                if (Constants.CERT_STATUS_NORMAL_1 != certStatus && Constants.CERT_STATUS_FREEZE_4 != certStatus) {
                    return Result.failure(ErrorEnum.USER_CERT_IS_NOT_NORMAL_STATUS);
                }
                if (revokeApplyDao.getUnClosedRevokeApplyNum(signSn) > 0) {
                    return Result.failure(ErrorEnum.SIGN_SN_HAS_REVOKE_APPLY_NOT_CLOSED);
                }
                break;
            case 4:
                if (Constants.CERT_STATUS_NORMAL_1 != certStatus) {
                    return Result.failure(ErrorEnum.USER_CERT_IS_NOT_NORMAL_STATUS);
                }
                // Recovery needs the signature half of a dual pair. insertUserCert stores a
                // certificate without an encryption partner as CERT_TYPE_SINGLE_1, which fails
                // here.
                if (Constants.CERT_TYPE_SIGN_2 != userCert.getCertType()) {
                    return Result.failure(ErrorEnum.SINGLE_CERT_NOT_RECOVERY_APPLY);
                }
                if (recoveryApplyDao.getUnClosedRecoveryApplyNum(signSn) > 0) {
                    return Result.failure(ErrorEnum.SIGN_SN_HAS_RECOVERY_APPLY_NOT_CLOSED);
                }
                break;
            case 5:
            case 6:
                // Cases 5 and 6 share one body, so the status rule depends on which id applyType
                // matches. Both use the freeze-apply table for the open-apply count, so a pending
                // freeze blocks an unfreeze and the reverse.
                if (ApplyTypeEnum.FREEZE_APPLY.id == applyType && Constants.CERT_STATUS_NORMAL_1 != certStatus) {
                    return Result.failure(ErrorEnum.USER_CERT_IS_NOT_NORMAL_STATUS);
                }
                if (ApplyTypeEnum.UNFREEZE_APPLY.id == applyType && Constants.CERT_STATUS_FREEZE_4 != certStatus) {
                    return Result.failure(ErrorEnum.USER_CERT_IS_NOT_FREEZE_STATUS);
                }
                if (freezeApplyDao.getUnClosedFreezeApplyNum(signSn) > 0) {
                    return Result.failure(ErrorEnum.SIGN_SN_HAS_FREEZE_APPLY_NOT_CLOSED);
                }
                break;
            default:
                return Result.failure(ErrorEnum.CERT_APPLY_TYPE_IS_ERROR);
        }
        // The success info is the UserCertDO that was loaded, so callers can reuse its fields.
        return Result.success(userCert);
    }

    /**
     * 业务系统（中间件、SCEP、TBox）直接签发：申请已处于待签发状态，CA签发的证书以待确认状态入库，返回CA签发的证书
     */
    @Override
    @Transactional
    public Result issueCert(String systemFlag, IssueApplyDTO issueApply, byte[] publicKey, String adminCertDn) {
        // The server subjects are fetched before a transaction id is allocated, so a missing RA or
        // CA certificate leaves nothing cached. Both cases are reported as the RA error.
        Map<String, String> dnNames = serviceDnNames();
        if (null == dnNames) {
            return Result.failure(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
        }
        String transId = newTransId(issueApply.getApplyNo());
        // cardNo and keyFormat are null here: the apply arrives already in the awaiting-issuance
        // state and only the raw public key is sent.
        Result result = certLifeCycleManager.issueUserCert(issueApply.getApplyNo(), null, publicKey,
                dnNames.get("raServiceDnName"), dnNames.get("caServiceDnName"), transId, issueApply.getTempNo(),
                issueApply.getTempParas(), issueApply.getSignAlg(), issueApply.getCertValidity(), issueApply.getCertDn(),
                null, systemFlag);
        if (!result.isSuccess()) {
            // On a CA failure the apply is set to 4, a failure record is written as online with
            // the system flag, and the cached transaction id is removed before the CA error is
            // returned.
            issueFailed(issueApply.getApplyNo(), ApplyTypeEnum.ISSUE_APPLY.id, systemFlag, result, true);
            return result;
        }
        // pairCertIndex is null, so insertUserCert draws a new pair index from RaSdkCache.
        Result insertResult = insertUserCert(issueApply.getUserId(), issueApply.getApplyId(), issueApply.getTempId(),
                issueApply.getTempNo(), issueApply.getSignAlg(), issueApply.getPrivateKeyLength(),
                (UserCertInfo) result.getInfo(), null);
        // Success returns the CA result, whose info is the UserCertInfo. A failed insert replaces
        // it.
        return insertResult.isSuccess() ? result : insertResult;
    }

    /**
     * 业务系统直接更新：申请已处于待签发状态，CA签发的新证书以待确认状态入库，返回CA签发的证书
     */
    @Override
    @Transactional
    public Result updateCert(UpdateApplyDTO updateApply, byte[] publicKey) {
        Map<String, String> dnNames = serviceDnNames();
        if (null == dnNames) {
            return Result.failure(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
        }
        String transId = newTransId(updateApply.getApplyNo());
        // Boolean.TRUE.equals maps a null updateKey to false, so the existing key is kept.
        boolean updateKey = Boolean.TRUE.equals(updateApply.getUpdateKey());
        // A null certificate validity is sent to the CA as 0.
        Result result = certLifeCycleManager.updateUserCert(updateApply.getApplyNo(), null, publicKey,
                dnNames.get("raServiceDnName"), dnNames.get("caServiceDnName"), transId, updateApply.getTempNo(),
                updateApply.getTempParas(), updateApply.getSignAlg(), null == updateApply.getCertValidity() ? 0 : updateApply.getCertValidity(),
                updateApply.getCertDn(), updateApply.getSignSn(), updateKey, null, updateApply.getSystemFlag());
        if (!result.isSuccess()) {
            issueFailed(updateApply.getApplyNo(), ApplyTypeEnum.UPDATE_APPLY.id, updateApply.getSystemFlag(), result, true);
            return result;
        }
        Result insertResult = insertUserCert(updateApply.getUserId(), updateApply.getApplyId(), updateApply.getTempId(),
                updateApply.getTempNo(), updateApply.getSignAlg(), updateApply.getPrivateKeyLength(),
                (UserCertInfo) result.getInfo(), null);
        return insertResult.isSuccess() ? result : insertResult;
    }

    /**
     * 按待签发的签发（1）、更新（2）、恢复（4）申请签发证书，证书以待确认状态入库。
     *
     * @param keyIndex       私钥索引（P10申请书方式，格式5）
     * @param priKeyPwd      私钥访问控制码
     * @param certFormatType 1介质（Ukey）写入；4、5、6以P10申请书签发并下载证书文件
     * @param applyType      申请类型
     * @param applyNo        申请编号
     * @param systemFlag     接入实体标识
     * @param cardNo         介质编号
     * @param request        1：Base64编码的P10；2：P10文件或公钥（SubjectPublicKeyInfo）
     * @param requestType    请求内容类型
     * @param isOnline       在线（接入实体）申请
     * @param isUKey         未使用
     * @param extParam       扩展参数（certDn：P10中的主题）
     * @param keyFormat      加密私钥格式
     * @return 在线与介质方式为CA签发的证书；控制台的P10申请书方式为待下载的证书文件
     */
    @Override
    @Transactional
    public Result issueUserCert(Integer keyIndex, String priKeyPwd, Integer certFormatType, int applyType, String applyNo,
                                String systemFlag, String cardNo, byte[] request, int requestType, boolean isOnline,
                                boolean isUKey, Map<String, Object> extParam, Integer keyFormat) {
        CertApplyDO certApply = certApplyDao.getCertApplyInfo(applyNo);
        // A type mismatch is reported the same way as a missing apply.
        if (null == certApply || applyType != certApply.getApplyType()) {
            return Result.failure(ErrorEnum.CANNOT_FIND_APPLY_BY_NO);
        }
        // Status 3 stays in place until confirm sets 5 or a failure sets 4.
        if (3 != certApply.getApplyStatus()) {
            return Result.failure(ErrorEnum.APPLY_STATUS_NOT_SUPPORT_ISSUE_CERT);
        }
        CertTempDO certTemp = certTempCache.getCertTempInfoByTempId(certApply.getTempId());
        if (null == certTemp) {
            return Result.failure(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
        }
        // toPublicKey returns null both for an empty request and for unparseable content, so the
        // next check separates the two. A non-empty request that yields no key is an error. An
        // empty one continues with publicKeyBytes null.
        PublicKey publicKey = toPublicKey(request, requestType);
        if (null != request && request.length > 0 && null == publicKey) {
            return Result.failure(ErrorEnum.GET_PUBLIC_KEY_FROM_P10_EXCEPTION);
        }
        // The key algorithm and length must match the template. For example, a 2048-bit RSA key
        // against a template that asks for SM2 is rejected.
        if (null != publicKey && !CertUtils.checkPublicKey(publicKey, certTemp.getPublicKeyAlg(), certTemp.getPrivateKeyLength())) {
            return Result.failure(ErrorEnum.USER_CERT_KEY_ALG_NOT_SAME_WITH_TEMP);
        }
        Map<String, String> dnNames = serviceDnNames();
        if (null == dnNames) {
            return Result.failure(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
        }
        String raDN = dnNames.get("raServiceDnName");
        String caDN = dnNames.get("caServiceDnName");
        byte[] publicKeyBytes = null == publicKey ? null : publicKey.getEncoded();
        // The transaction id is allocated and cached only after all the local checks above have
        // passed.
        String transId = newTransId(applyNo);

        Result result;
        String signAlg;
        int privateKeyLength;
        if (ApplyTypeEnum.ISSUE_APPLY.id == applyType) {
            // Issuance needs a public key. Recovery checks the same below, and an update needs one
            // only when the key is replaced.
            if (null == publicKeyBytes) {
                return Result.failure(ErrorEnum.ISSUE_APPLY_P10_FILE_IS_EMPTY);
            }
            IssueApplyDO issueApply = issueApplyDao.getIssueApplyInfoByApplyId(certApply.getId());
            if (null == issueApply) {
                return Result.failure(ErrorEnum.GET_ISSUE_APPLY_INFO_IS_EMPTY);
            }
            signAlg = issueApply.getSignAlg();
            privateKeyLength = issueApply.getPrivateKeyLength();
            result = certLifeCycleManager.issueUserCert(applyNo, cardNo, publicKeyBytes, raDN, caDN, transId,
                    certTemp.getTempNo(), issueApply.getTempParas(), signAlg, issueApply.getCertValidity(),
                    certApply.getCertDn(), keyFormat, systemFlag);
        } else if (ApplyTypeEnum.UPDATE_APPLY.id == applyType) {
            UpdateApplyDO updateApply = updateApplyDao.getUpdateApplyInfoByApplyId(certApply.getId());
            if (null == updateApply) {
                return Result.failure(ErrorEnum.GET_UPDATE_APPLY_INFO_IS_EMPTY);
            }
            // isUpdateKey 1 means the key is replaced. Otherwise publicKeyBytes may be null and
            // the CA keeps the old key.
            boolean updateKey = 1 == updateApply.getIsUpdateKey();
            if (updateKey && null == publicKeyBytes) {
                return Result.failure(ErrorEnum.UPDATE_KEY_NEED_P10_FILE);
            }
            signAlg = updateApply.getSignAlg();
            privateKeyLength = updateApply.getPrivateKeyLength();
            result = certLifeCycleManager.updateUserCert(applyNo, cardNo, publicKeyBytes, raDN, caDN, transId,
                    certTemp.getTempNo(), updateApply.getTempParas(), signAlg, updateApply.getCertValidity(),
                    certApply.getCertDn(), updateApply.getSignSn(), updateKey, keyFormat, systemFlag);
        } else if (ApplyTypeEnum.RECOVERY_APPLY.id == applyType) {
            if (null == publicKeyBytes) {
                return Result.failure(ErrorEnum.ISSUE_APPLY_P10_FILE_IS_EMPTY);
            }
            RecoveryApplyDO recoveryApply = recoveryApplyDao.getRecoveryApplyInfoByApplyId(certApply.getId());
            if (null == recoveryApply) {
                return Result.failure(ErrorEnum.GET_RECOVERY_APPLY_INFO_IS_EMPTY);
            }
            signAlg = recoveryApply.getSignAlg();
            privateKeyLength = recoveryApply.getPrivateKeyLength();
            // Recovery sends the old signature serial and the subject but no template number,
            // template parameters or validity.
            result = certLifeCycleManager.recoveryUserCert(applyNo, raDN, caDN, publicKeyBytes, recoveryApply.getSignSn(),
                    transId, signAlg, certApply.getCertDn(), keyFormat);
        } else {
            return Result.failure(ErrorEnum.CERT_APPLY_TYPE_IS_ERROR);
        }
        if (!result.isSuccess()) {
            // isOnline is passed through, so the failure record names the access entity or the
            // console admin.
            issueFailed(applyNo, applyType, systemFlag, result, isOnline);
            return result;
        }
        UserCertInfo userCertInfo = (UserCertInfo) result.getInfo();
        // The certificates are stored with status 0 (awaiting confirmation) under a new pair
        // index.
        Result insertResult = insertUserCert(certApply.getUserId(), certApply.getId(), certApply.getTempId(),
                certTemp.getTempNo(), signAlg, privateKeyLength, userCertInfo, null);
        if (!insertResult.isSuccess()) {
            return insertResult;
        }
        // The apply number is added to the log text. The file-download branch copies it onto its
        // new Result.
        result.setLogContent("，申请编号=" + applyNo);
        // 控制台的P10签发（P7B、BKS、PEM）返回证书文件；开放接口（isOnline）取证书信息
        if (!isOnline && null != certFormatType && certFormatType >= 4) {
            try {
                return withLog(Result.success(toCertFiles(userCertInfo)), result.getLogContent());
            } catch (Exception e) {
                logger.error("生成证书文件失败", e);
                return Result.failure(ErrorEnum.DOWNLOAD_USER_APPLY_CERT_EXCEPTION);
            }
        }
        return result;
    }

    /**
     * RA生成密钥对签发证书并生成keyStore（certFormatType：1 P12，2 JKS，3 BKS），签发后立即确认。
     *
     * @param keepFiles true时keyStore文件保留在用户证书目录下以申请编号命名的目录中（批量签发）
     * @return keyStore与证书链文件
     */
    @Override
    @Transactional
    public Result issueUserCertByKeyStore(int certFormatType, String applyNo, int applyType, boolean keepFiles, Integer keyType) {
        // No apply-type check is done here because the nested issueUserCert call compares
        // applyType with the stored type.
        CertApplyDO certApply = certApplyDao.getCertApplyInfo(applyNo);
        if (null == certApply) {
            return Result.failure(ErrorEnum.CANNOT_FIND_APPLY_BY_NO);
        }
        CertTempDO certTemp = certTempCache.getCertTempInfoByTempId(certApply.getTempId());
        if (null == certTemp) {
            return Result.failure(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
        }
        // keyAlgName accepts either a numeric enum id or an algorithm name from the template.
        String keyAlgName = keyAlgName(certTemp.getPublicKeyAlg());
        KeyPair signKeyPair;
        try {
            // The key pair is generated locally. Only the public key goes to the CA, and the
            // private key goes into the keyStore.
            signKeyPair = KeyUtils.genKeyPair(keyAlgName, certTemp.getPrivateKeyLength());
        } catch (Exception e) {
            logger.error("生成用户签名密钥对失败", e);
            return Result.failure(ErrorEnum.GEN_USER_CERT_SIGN_KEY_FAIL);
        }
        // This reuses issueUserCert as a console call with requestType 2, so the encoded
        // SubjectPublicKeyInfo parses directly. A null certFormatType skips the file branch, so
        // the info is the UserCertInfo. keyType fills the keyFormat slot.
        Result result = issueUserCert(null, null, null, applyType, applyNo, null, null,
                signKeyPair.getPublic().getEncoded(), 2, false, false, null, keyType);
        if (!result.isSuccess()) {
            return result;
        }
        UserCertInfo userCertInfo = (UserCertInfo) result.getInfo();
        // The certificate is confirmed at once, before any file is built, so it is normal and the
        // apply issued (5) by the time the keyStores are written.
        Result confirmResult = issueUserCertResp(applyNo, null, false);
        if (!confirmResult.isSuccess()) {
            return confirmResult;
        }
        try {
            X509Certificate[] caCerts = caCerts(userCertInfo);
            X509Certificate[] signChain = chain(CertUtils.getCertFromStr(userCertInfo.getSignCert()), caCerts);
            X509Certificate[] encChain = null;
            PrivateKey encPriKey = null;
            if (StringUtils.isNotBlank(userCertInfo.getEncCert())) {
                encChain = chain(CertUtils.getCertFromStr(userCertInfo.getEncCert()), caCerts);
                // keyAlgName goes into convertToEncPriKey's password parameter, which that method
                // reads as the key algorithm name.
                encPriKey = convertToEncPriKey(signKeyPair, userCertInfo.getEncPriKey(), keyAlgName);
            }
            // The returned map holds each store and its password under paired keys. The encStore
            // entries appear only for a dual certificate, and the check below relies on that.
            Map<String, byte[]> keyStores = KeyStoreUtils.generateDoubleCertByKeyStore(keepFiles, signChain, encChain,
                    signKeyPair.getPrivate(), encPriKey, certFormatType, applyNo, PathConstants.USER_CERT_KEYSTORE_FILE_PATH,
                    caCerts);
            // 2 gives jks, 3 gives bks, and 1 or any other value gives p12.
            String suffix = 2 == certFormatType ? "jks" : 3 == certFormatType ? "bks" : "p12";
            List<Map<String, Object>> files = new ArrayList<>();
            // Each store's password bytes become part of its file name. For example, the CA store
            // with format 2 is named ca_<password>.jks.
            files.add(certFile("ca_" + new String(keyStores.get("caPwd")), suffix, keyStores.get("keyStoreCA")));
            files.add(certFile("SignCert_" + new String(keyStores.get("signStorePwd")), suffix, keyStores.get("signStore")));
            if (keyStores.containsKey("encStore")) {
                files.add(certFile("EncCert_" + new String(keyStores.get("encStorePwd")), suffix, keyStores.get("encStore")));
                files.add(certFile("signAndEncCert_" + new String(keyStores.get("signAndEncPwd")), suffix,
                        keyStores.get("signAndEncStore")));
            }
            files.add(certFile("CACert", "p7b", keyStores.get("caCert")));
            return withLog(Result.success(files), result.getLogContent());
        } catch (Exception e) {
            logger.error("生成用户keyStore类型证书失败", e);
            // A packaging failure comes after the CA confirmation. Marking the transaction
            // rollback-only undoes the local rows and status changes while a normal failure result
            // is returned.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return Result.failure(ErrorEnum.GEN_USER_CERT_KEY_STORE_FILE_FAIL);
        }
    }

    /**
     * 批量签发keyStore证书，返回全部成功申请的keyStore压缩包
     *
     * @param applyIds 逗号分隔的申请id
     */
    @Override
    public Result issueUserCertBatch(String applyIds, Integer keyType) {
        Map<Integer, BatchResultOption> results = batchService.execute(CertApplyCallable.builderCallableList(applyIds, keyType));
        // A missing group counts as zero, so an all-failed batch gives success 0.
        int success = null == results.get(0) ? 0 : results.get(0).getResultCount();
        int failure = null == results.get(1) ? 0 : results.get(1).getResultCount();
        String logContent = "，成功条数=" + success + "，失败条数=" + failure;
        if (0 == success) {
            // With no success, the failure group's result is returned, or a generic batch error
            // when there is no failure group either.
            Result result = null == results.get(1) ? Result.failure(ErrorEnum.BATCH_CALLABLE_ERROR) : results.get(1).getResult();
            return withLog(result, logContent);
        }
        List<Map<String, Object>> files = new ArrayList<>();
        List<File> dirs = new ArrayList<>();
        try {
            // Every id is split on commas, trimmed and looked up again. For example, "3, 5" gives
            // ids 3 and 5. A non-numeric id throws into the zip-failure branch.
            for (String applyId : applyIds.split(",")) {
                CertApplyDO certApply = certApplyDao.getCertApplyById(Long.parseLong(applyId.trim()));
                File dir = new File(PathConstants.USER_CERT_KEYSTORE_FILE_PATH, certApply.getApplyNo());
                File[] keyStoreFiles = dir.listFiles();
                // listFiles returns null for a missing directory, so applies that left no keyStore
                // directory are skipped.
                if (null == keyStoreFiles) {
                    continue;
                }
                dirs.add(dir);
                for (File file : keyStoreFiles) {
                    String name = file.getName();
                    // Names are split at the last dot. For example, SignCert_x.jks becomes name
                    // applyNo/SignCert_x and suffix jks, which places each apply's files in its
                    // own folder inside the zip.
                    int dot = name.lastIndexOf('.');
                    files.add(certFile(certApply.getApplyNo() + "/" + name.substring(0, dot), name.substring(dot + 1),
                            FileUtils.readByBinary(file.getPath())));
                }
            }
            return withLog(Result.success(ZipUtils.generateZipByte(files)), logContent);
        } catch (Exception e) {
            logger.error("批量签发证书打包失败", e);
            return withLog(Result.failure(ErrorEnum.MAKE_ZIP_FILE_EXCEPTION), logContent);
        } finally {
            // Deletion runs in finally, so after success or failure no listed keyStore directory
            // remains on disk. Only directories already added to dirs are removed.
            for (File dir : dirs) {
                FileUtils.deleteFile(dir);
            }
        }
    }

    /**
     * 批量签发中的一条：按申请id签发keyStore证书，文件保留在用户证书目录下
     */
    @Override
    @Transactional
    public Result issueUserCertBatchOne(Long applyId, Integer keyType) {
        CertApplyDO certApply = certApplyDao.getCertApplyById(applyId);
        if (null == certApply) {
            return Result.failure(ErrorEnum.CANNOT_FIND_APPLY_BY_NO);
        }
        // A null keyType defaults to format 2 (JKS). keyType serves as the keyStore format here,
        // and the keyType parameter of issueUserCertByKeyStore receives null; for example, keyType
        // 3 gives BKS files.
        return issueUserCertByKeyStore(null == keyType ? 2 : keyType, certApply.getApplyNo(), certApply.getApplyType(), true, null);
    }

    /**
     * CA签发的证书信息（UserCertInfo的JSON）转为下载的证书文件
     */
    @Override
    public Result formatUserCertInfo(String userCertInfo) {
        try {
            // The JSON is parsed into UserCertInfo and converted by toCertFiles. Any parse or
            // certificate error maps to the download error.
            return Result.success(toCertFiles(JsonUtils.json2Object(userCertInfo, UserCertInfo.class)));
        } catch (Exception e) {
            logger.error("证书信息转换失败", e);
            return Result.failure(ErrorEnum.DOWNLOAD_USER_APPLY_CERT_EXCEPTION);
        }
    }

    @Override
    public Result listApplyRecord(String applyNo) {
        return Result.success(applyRecordDao.listApplyRecord(applyNo));
    }

    /**
     * 审核待审核（1）的申请：不通过为审核未通过（2）；签发、更新、恢复申请通过后为待签发（3），
     * 撤销、冻结、解冻申请通过后随即向CA发起撤销、冻结、解冻
     */
    @Override
    @Transactional
    public Result checkUserCertApply(String applyNo, String systemFlag, int applyType, boolean pass, String checkInfo, boolean isOnline) {
        CertApplyDO certApply = certApplyDao.getCertApplyInfo(applyNo);
        if (null == certApply) {
            return Result.failure(ErrorEnum.GET_CERT_APPLY_INFO_IS_EMPTY);
        }
        if (applyType != certApply.getApplyType()) {
            return Result.failure(ErrorEnum.CERT_APPLY_TYPE_IS_ERROR);
        }
        // Only status 1 can be reviewed, so a second review of the same apply fails here.
        if (1 != certApply.getApplyStatus()) {
            return Result.failure(ErrorEnum.CERT_APPLY_TYPE_IS_NOT_NO_CHECK_1);
        }
        Result result = Result.success();
        result.setLogContent("，审核结果=" + (pass ? "通过" : "不通过"));
        if (!pass) {
            // A rejection writes operate type 3 with status 2 and result 3 and skips the
            // user-status check below.
            insertCertApplyRecord(applyType, 3, applyNo, systemFlag, 2, checkInfo, 3, false, isOnline);
            return withStatus(result, certApply, 2);
        }
        BaseUserDO baseUser = baseUserDao.getBaseUserInfo(certApply.getUserId());
        // A missing or stopped user (status 1) blocks approval but not rejection.
        if (null == baseUser || 1 == baseUser.getStatus()) {
            return Result.failure(ErrorEnum.USER_STATUS_CANNOT_CHECK_PASS);
        }
        // The approval record is written before any CA call. A failed revoke or freeze therefore
        // leaves both the approval record and a failure record.
        insertCertApplyRecord(applyType, 3, applyNo, systemFlag, 3, checkInfo, 4, false, isOnline);
        if (ApplyTypeEnum.REVOKE_APPLY.id == applyType) {
            // The apply ends at the status that revoke returns. A CA failure still arrives here
            // and stores 6, with the CA error copied into result.
            return withStatus(result, certApply, revoke(certApply, systemFlag, isOnline, result));
        }
        if (ApplyTypeEnum.FREEZE_APPLY.id == applyType || ApplyTypeEnum.UNFREEZE_APPLY.id == applyType) {
            return withStatus(result, certApply, freeze(certApply, systemFlag, isOnline, result));
        }
        // Issue, update and recovery applies move to 3 and wait for issueUserCert.
        return withStatus(result, certApply, 3);
    }

    @Override
    public Result issueUserCertRespScep(String applyNo, String adminCertDn) {
        // Passing the device DN sends the success record through insertCertApplyRecordScep instead
        // of insertCertApplyRecord.
        return confirm(applyNo, null, false, adminCertDn);
    }

    /**
     * 证书确认：向CA发送确认，待确认证书置为正常，申请置为已签发；更新申请的原证书置为已吊销
     */
    @Override
    @Transactional
    public Result issueUserCertResp(String applyNo, String systemFlag, boolean isOnline) {
        return confirm(applyNo, systemFlag, isOnline, null);
    }

    /**
     * 申请的证书状态：申请状态与已签发的签名证书序列号
     */
    @Override
    public Result getUserCertStatus(String applyNo) {
        CertApplyDO certApply = certApplyDao.getCertApplyInfo(applyNo);
        if (null == certApply) {
            return Result.failure(ErrorEnum.CANNOT_FIND_APPLY_BY_NO);
        }
        Map<String, Object> status = new HashMap<>(4);
        status.put("applyStatus", certApply.getApplyStatus());
        // certSns is the DAO's list of serial numbers issued under this apply number.
        status.put("certSns", certApplyDao.getCertSnByApplyNo(applyNo));
        return Result.success(status);
    }

    @Override
    public Result genErrorMsgContent(String applyNo, int errorCode, String errorMsg, boolean isOnline) {
        // The system flag is null, so an online failure record falls back to a null operator DN.
        return genErrorMsgContent(applyNo, errorCode, errorMsg, isOnline, null);
    }

    /**
     * 证书下发失败：向CA发送错误消息，删除待确认的证书，申请置为签发失败
     *
     * @param systemFlag 接入实体标识
     */
    @Override
    @Transactional
    public Result genErrorMsgContent(String applyNo, int errorCode, String errorMsg, boolean isOnline, String systemFlag) {
        CertApplyDO certApply = certApplyDao.getCertApplyInfo(applyNo);
        if (null == certApply) {
            return Result.failure(ErrorEnum.CANNOT_FIND_APPLY_BY_NO);
        }
        String transId = raSdkCache.getCaTransId(applyNo);
        // A cached id exists only between issuance and confirm or failure, because both of those
        // remove it. Without one there is no CA exchange to reject.
        if (null == transId) {
            return Result.failure(ErrorEnum.GET_LOCAL_CACHE_APPLY_INFO_IS_EMPTY);
        }
        Map<String, String> dnNames = serviceDnNames();
        if (null == dnNames) {
            return Result.failure(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
        }
        Result result = certLifeCycleManager.sendErrorCMPMessage(dnNames.get("raServiceDnName"),
                dnNames.get("caServiceDnName"), 1, transId, errorCode, errorMsg);
        if (!result.isSuccess()) {
            // If the CA does not accept the error message, no local row changes.
            return result;
        }
        // The rows that insertUserCert wrote for this apply are deleted before the apply moves to
        // 4 (issue failed).
        userCertDao.deleteUnconfirmedUserCertByApplyId(certApply.getId());
        updateApplyStatus(certApply, 4);
        insertCertApplyRecord(certApply.getApplyType(), 5, applyNo, systemFlag, 4, errorMsg, 7, false, isOnline);
        // Removing the id means a later confirm for this apply fails at the cache lookup.
        raSdkCache.removeCaTransId(applyNo);
        return Result.success();
    }

    /**
     * 保存默认容器名
     */
    @Override
    public Result defaultContainer(String defaultContainer) {
        try {
            Config config = systemService.getConfigFile("config.json");
            // The file is written before the in-memory config is replaced, so a failed write
            // leaves CommonVariable unchanged.
            config.setDefaultContainer(defaultContainer);
            systemService.updateConfigFile(config);
            CommonVariable.setConfig(config);
        } catch (Exception e) {
            logger.error("保存默认容器异常", e);
            return Result.failure(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
        }
        return Result.success();
    }

    @Override
    public Result getDefaultContainer() {
        String defaultContainer = null;
        try {
            Config config = systemService.getConfigFile("config.json");
            defaultContainer = null == config ? null : config.getDefaultContainer();
        } catch (Exception e) {
            // A read error is logged and then handled the same as a blank value.
            logger.error("获取默认容器异常", e);
        }
        if (StringUtils.isBlank(defaultContainer)) {
            return Result.failure(ErrorEnum.GET_DEFAULT_CONTAINER_IS_EMPTY);
        }
        Container container = new Container();
        container.setDefaultContainer(defaultContainer);
        return Result.success(container);
    }

    /**
     * 模板配置的baseDn
     *
     * @param tempNo 模板编号
     */
    @Override
    public Result getBaseDn(String tempNo) {
        return Result.success(certApplyDao.getBaseDnByTempNo(tempNo));
    }

    /**
     * RA的baseDn：配置中没有时向CA获取并保存
     */
    @Override
    public Result getRaBaseDn() {
        String raBaseDn = CommonVariable.getRaBaseDn();
        // The value held in CommonVariable is used first, and the CA is asked only when it is
        // blank.
        if (StringUtils.isNotBlank(raBaseDn)) {
            return Result.success(raBaseDn);
        }
        Result result = caBusinessManager.getRaBaseDN();
        if (!result.isSuccess()) {
            return result;
        }
        raBaseDn = (String) result.getInfo();
        if (StringUtils.isBlank(raBaseDn)) {
            return Result.failure(ErrorEnum.CA_SERVICE_RETURN_RA_BASE_DN_ERROR);
        }
        // Saving to the file is best effort. A write error is only logged, and the value is still
        // set in CommonVariable and returned.
        try {
            Config config = systemService.getConfigFile("config.json");
            config.setRaBaseDn(raBaseDn);
            systemService.updateConfigFile(config);
        } catch (Exception e) {
            logger.error("保存RA的baseDn异常", e);
        }
        CommonVariable.setRaBaseDn(raBaseDn);
        return Result.success(raBaseDn);
    }

    /**
     * 名称限制校验：名称类型为GeneralName的标签（1邮箱 2域名 4目录名 6 URI 7 IP地址）。
     * CA开放接口未提供名称限制时视为无限制。
     */
    @Override
    public Result nameConstraintsCheck(Long caId, int nameType, String nameValue) {
        Result constraints = caBusinessManager.getCaTemplateNameConstraints(caId);
        NameConstraints nameConstraints = null;
        // There are three outcomes. Success with info decodes the Base64 DER.
        // CA_NOT_PROVIDE_INTERFACE, or success with null info, leaves nameConstraints null. Any
        // other failure is returned as is.
        if (constraints.isSuccess() && null != constraints.getInfo()) {
            nameConstraints = NameConstraints.getInstance(Base64.decode((String) constraints.getInfo()));
        } else if (!constraints.isSuccess() && ErrorEnum.CA_NOT_PROVIDE_INTERFACE != constraints.getError()) {
            return constraints;
        }
        try {
            // Directory names (tag 4) are parsed as an RFC 4519 X500Name, and other tags use the
            // string constructor. For example, tag 2 with a.test gives a dNSName.
            GeneralName generalName = GeneralName.directoryName == nameType
                    ? new GeneralName(DnUtil.getRFC4519X500Name(nameValue)) : new GeneralName(nameType, nameValue);
            // A violation is signalled by an exception. A value that cannot be parsed lands in the
            // same branch and is reported as a name-constraint failure.
            CertExtendUtil.checkNameConstraints(nameConstraints, generalName);
        } catch (Exception e) {
            logger.info("名称[{}]不符合名称限制：{}", nameValue, e.getMessage());
            return Result.failure(ErrorEnum.NAME_CONSTRAINTS_CHECK_FAIL);
        }
        return Result.success();
    }

    /**
     * 解开CA返回的加密私钥（以签名证书为接收者的PKCS#7签名及数字信封）
     *
     * @param keyPair                签名密钥对
     * @param encPrivateKeyAlgorithm Base64编码的加密私钥信封
     * @param password               密钥算法名（RSA、SM2、NISTP256）
     */
    @Override
    public PrivateKey convertToEncPriKey(KeyPair keyPair, String encPrivateKeyAlgorithm, String password) throws Exception {
        // The decoded structure is read as signed-and-enveloped data, and its version, recipients
        // and encrypted content are rewrapped as an SM2 enveloped structure. CertUtils opens that
        // with the signature private key.
        SignedAndEnvelopedData signedAndEnveloped = SignedAndEnvelopedData.getInstance(Base64.decode(encPrivateKeyAlgorithm));
        SM2EnvelopedData envelope = new SM2EnvelopedData(signedAndEnveloped.getVersion(),
                signedAndEnveloped.getRecipientInfos(), signedAndEnveloped.getEncryptedContentInfo());
        // SM2加密私钥（32字节）以SM4-ECB无填充加密，RSA私钥带填充
        byte[] keyBytes = Base64.decode(CertUtils.getDataByEnvelopData(
                Base64.toBase64String(envelope.getEncoded()), keyPair.getPrivate(), "RSA".equalsIgnoreCase(password)));
        // Any casing of RSA is accepted: the decrypted bytes are a PKCS#8 RSA key.
        if ("RSA".equalsIgnoreCase(password)) {
            return KeyFactory.getInstance("RSA", BouncyCastleProvider.PROVIDER_NAME).generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        }
        // More than 64 bytes is read as a PKCS#8 EC key, and 64 or fewer as a raw scalar.
        if (keyBytes.length > 64) {
            return KeyFactory.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME).generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        }
        // 裸私钥d（GM/T 0016格式为64字节，高位补0）
        BigInteger d = new BigInteger(1, Arrays.copyOfRange(keyBytes, Math.max(0, keyBytes.length - 32), keyBytes.length));
        // The name SM2 selects sm2p256v1. Any other name, NISTP256 included, uses secp256r1.
        X9ECParameters curve = "SM2".equalsIgnoreCase(password) ? GMNamedCurves.getByName("sm2p256v1") : ECNamedCurveTable.getByName("secp256r1");
        ECParameterSpec spec = new ECParameterSpec(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        return KeyFactory.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME).generatePrivate(new ECPrivateKeySpec(d, spec));
    }

    /**
     * 证书确认的公共处理；adminCertDn非空时为SCEP设备的确认
     */
    private Result confirm(String applyNo, String systemFlag, boolean isOnline, String adminCertDn) {
        CertApplyDO certApply = certApplyDao.getCertApplyInfo(applyNo);
        if (null == certApply) {
            return Result.failure(ErrorEnum.CANNOT_FIND_APPLY_BY_NO);
        }
        // Only an apply awaiting issuance (3) can be confirmed, so a second confirm after success
        // finds 5 and fails.
        if (3 != certApply.getApplyStatus()) {
            return Result.failure(ErrorEnum.APPLY_STATUS_NOT_SUPPORT_ISSUE_CERT);
        }
        String transId = raSdkCache.getCaTransId(applyNo);
        if (null == transId) {
            return Result.failure(ErrorEnum.GET_LOCAL_CACHE_APPLY_INFO_IS_EMPTY);
        }
        Map<String, String> dnNames = serviceDnNames();
        if (null == dnNames) {
            return Result.failure(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
        }
        // The CA confirmation must succeed before any local change, so a CA refusal leaves the
        // certificates unconfirmed and the id cached.
        Result result = certLifeCycleManager.issueCertResp(dnNames.get("raServiceDnName"), dnNames.get("caServiceDnName"), 1, transId);
        if (!result.isSuccess()) {
            return result;
        }
        // The apply's status-0 certificates are switched to normal through the DAO.
        userCertDao.confirmUserCertByApplyId(certApply.getId());
        if (ApplyTypeEnum.UPDATE_APPLY.id == certApply.getApplyType()) {
            UpdateApplyDO updateApply = updateApplyDao.getUpdateApplyInfoByApplyId(certApply.getId());
            // For an update, certificates under the old signature serial are marked revoked (3)
            // through updateDoubleUserCertStatus.
            userCertDao.updateDoubleUserCertStatus(Constants.CERT_STATUS_REVOKED_3, updateApply.getSignSn());
        } else if (ApplyTypeEnum.RECOVERY_APPLY.id == certApply.getApplyType()) {
            RecoveryApplyDO recoveryApply = recoveryApplyDao.getRecoveryApplyInfoByApplyId(certApply.getId());
            UserCertDO signCert = userCertDao.getUserCertBaseInfo(recoveryApply.getSignSn());
            // For a recovery, the old signature certificate is flagged as recovered (1) and saved,
            // and then certificates under its serial are marked revoked.
            signCert.setIsRecovery(1);
            userCertDao.updateUserCert(signCert);
            userCertDao.updateDoubleUserCertStatus(Constants.CERT_STATUS_REVOKED_3, recoveryApply.getSignSn());
        }
        updateApplyStatus(certApply, 5);
        // adminCertDn null means a console or access-entity confirmation. Otherwise it is the SCEP
        // device.
        if (null == adminCertDn) {
            insertCertApplyRecord(certApply.getApplyType(), 4, applyNo, systemFlag, 5, "证书签发成功", 8, false, isOnline);
        } else {
            insertCertApplyRecordScep(certApply.getApplyType(), 4, applyNo, adminCertDn, 5, "证书签发成功", 8, false, true);
        }
        raSdkCache.removeCaTransId(applyNo);
        // The info lists the serial numbers now issued under the apply.
        Result confirmResult = Result.success(certApplyDao.getCertSnByApplyNo(applyNo));
        confirmResult.setLogContent("，申请编号=" + applyNo);
        return confirmResult;
    }

    /**
     * 审核通过的撤销申请向CA发起撤销，返回申请的新状态（6失败 7成功）
     */
    private int revoke(CertApplyDO certApply, String systemFlag, boolean isOnline, Result result) {
        RevokeApplyDO revokeApply = revokeApplyDao.getRevokeApplyInfoByApplyId(certApply.getId());
        // A failed check takes the same failure path as a CA error: status 6, with a record whose
        // text carries the check's error code.
        Result check = checkCertForApply(revokeApply.getSignSn(), ApplyTypeEnum.REVOKE_APPLY.id);
        Result revokeResult = !check.isSuccess() ? check : certLifeCycleManager.revokeUserCert(certApply.getApplyNo(),
                ((Map<String, String>) check.getInfo()).get("raServiceDnName"),
                ((Map<String, String>) check.getInfo()).get("caServiceDnName"), revokeApply.getSignSn(),
                certApply.getCertDn(), revokeApply.getRevokeReason(), revokeApply.getApplyReason());
        if (!revokeResult.isSuccess()) {
            // The error is copied into the caller's result, so checkUserCertApply reports it while
            // still storing status 6.
            result.setErrorBean(revokeResult.getErrorBean());
            insertCertApplyRecord(ApplyTypeEnum.REVOKE_APPLY.id, 4, certApply.getApplyNo(), systemFlag, 6,
                    "证书撤销失败code:" + revokeResult.getErrorBean().getErrCode(), 5, false, isOnline);
            return 6;
        }
        // The signature certificate's status change to revoked goes through UserCertService.
        userCertService.updateUserCertStatus(Constants.CERT_STATUS_REVOKED_3, revokeApply.getSignSn());
        insertCertApplyRecord(ApplyTypeEnum.REVOKE_APPLY.id, 4, certApply.getApplyNo(), systemFlag, 7,
                revokeApply.getApplyReason(), 6, false, isOnline);
        return 7;
    }

    /**
     * 审核通过的冻结、解冻申请向CA发起冻结、解冻，返回申请的新状态（8、10失败 9、11成功）
     */
    private int freeze(CertApplyDO certApply, String systemFlag, boolean isOnline, Result result) {
        int applyType = certApply.getApplyType();
        boolean isFreeze = ApplyTypeEnum.FREEZE_APPLY.id == applyType;
        FreezeApplyDO freezeApply = freezeApplyDao.getFreezeApplyInfoByApplyId(certApply.getId());
        Result check = checkCertForApply(freezeApply.getSignSn(), applyType);
        // freezeResult starts as the check result, so a failed check flows into the failure branch
        // without a CA call.
        Result freezeResult = check;
        if (check.isSuccess()) {
            Map<String, String> dnNames = (Map<String, String>) check.getInfo();
            CertLifeInfo certLifeInfo = new CertLifeInfo();
            certLifeInfo.setApplyNo(certApply.getApplyNo());
            certLifeInfo.setRaDN(dnNames.get("raServiceDnName"));
            certLifeInfo.setCaDN(dnNames.get("caServiceDnName"));
            certLifeInfo.setSignSn(freezeApply.getSignSn());
            certLifeInfo.setUserCertDN(certApply.getCertDn());
            freezeResult = certLifeCycleManager.freezeUserCert(certLifeInfo, applyType, freezeApply.getApplyReason());
        }
        // Freeze uses operate type 6 and unfreeze 7. For example, an unfreeze failure gives status
        // 10 with result 11, and success gives 11 with result 12 and the certificate set back to
        // normal (1).
        int operateType = isFreeze ? 6 : 7;
        if (!freezeResult.isSuccess()) {
            result.setErrorBean(freezeResult.getErrorBean());
            int applyStatus = isFreeze ? 8 : 10;
            insertCertApplyRecord(applyType, operateType, certApply.getApplyNo(), systemFlag, applyStatus,
                    "证书冻结/解冻失败code:" + freezeResult.getErrorBean().getErrCode(), isFreeze ? 9 : 11, false, isOnline);
            return applyStatus;
        }
        int applyStatus = isFreeze ? 9 : 11;
        userCertService.updateUserCertStatus(isFreeze ? Constants.CERT_STATUS_FREEZE_4 : Constants.CERT_STATUS_NORMAL_1,
                freezeApply.getSignSn());
        insertCertApplyRecord(applyType, operateType, certApply.getApplyNo(), systemFlag, applyStatus,
                freezeApply.getApplyReason(), isFreeze ? 10 : 12, false, isOnline);
        return applyStatus;
    }

    /**
     * 审核通过时再校验证书状态（撤销：正常或冻结；冻结：正常；解冻：冻结，且未过期），
     * 成功时返回RA、CA服务器证书主题；该申请本身未关闭，故不再查未关闭的同类申请
     */
    private Result checkCertForApply(String signSn, int applyType) {
        UserCertDO userCert = userCertDao.getUserCertBaseInfo(signSn);
        if (null == userCert) {
            return Result.failure(ErrorEnum.GET_USER_CERT_INFO_IS_EMPTY);
        }
        int certStatus = userCert.getCertStatus();
        // Revoke needs normal or frozen, freeze needs normal, and any other type (unfreeze) needs
        // frozen. For example, a normal certificate with applyType 6 gives usable false.
        boolean usable = ApplyTypeEnum.REVOKE_APPLY.id == applyType
                ? Constants.CERT_STATUS_NORMAL_1 == certStatus || Constants.CERT_STATUS_FREEZE_4 == certStatus
                : ApplyTypeEnum.FREEZE_APPLY.id == applyType ? Constants.CERT_STATUS_NORMAL_1 == certStatus
                : Constants.CERT_STATUS_FREEZE_4 == certStatus;
        // An expired certificate fails too. Unfreeze reports not-frozen, and every other type
        // reports not-normal.
        if (!usable || userCert.getFailureTime().getTime() < System.currentTimeMillis()) {
            return Result.failure(ApplyTypeEnum.UNFREEZE_APPLY.id == applyType ? ErrorEnum.USER_CERT_IS_NOT_FREEZE_STATUS
                    : ErrorEnum.USER_CERT_IS_NOT_NORMAL_STATUS);
        }
        Map<String, String> dnNames = serviceDnNames();
        // The success info is the same two-key map that serviceDnNames builds, which revoke and
        // freeze read.
        return null == dnNames ? Result.failure(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR) : Result.success(dnNames);
    }

    private Result withStatus(Result result, CertApplyDO certApply, int applyStatus) {
        Result update = updateCertApplyInfo(certApply.getCertDn(), certApply.getApplyNo(), applyStatus, certApply.getTempId());
        if (!update.isSuccess()) {
            // It throws instead of returning, so Spring rolls back the calling @Transactional
            // method and its records when the status row is not updated.
            throw new RuntimeException("更新申请状态失败:" + certApply.getApplyNo());
        }
        return result;
    }

    /**
     * CA签发失败：申请置为签发失败并记录
     */
    private void issueFailed(String applyNo, int applyType, String systemFlag, Result result, boolean isOnline) {
        CertApplyDO certApply = certApplyDao.getCertApplyInfo(applyNo);
        if (null != certApply) {
            // If the apply row is gone, only the failure record is written.
            updateApplyStatus(certApply, 4);
        }
        insertCertApplyRecord(applyType, 5, applyNo, systemFlag, 4,
                null == result.getErrorBean() ? null : result.getErrorBean().getErrMsg(), 7, false, isOnline);
        raSdkCache.removeCaTransId(applyNo);
    }

    private void updateApplyStatus(CertApplyDO certApply, int applyStatus) {
        certApply.setApplyStatus(applyStatus);
        certApply.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
        // A zero row count throws, so the caller's transaction is rolled back.
        if (certApplyDao.updateCertApply(certApply) <= 0) {
            throw new RuntimeException("更新申请状态失败:" + certApply.getApplyNo());
        }
    }

    private Result saveApplyRecord(int applyType, int operateType, String applyNo, long adminId, String adminCertDn,
                                   int applyStatus, String remark, int operateResult) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        ApplyRecordDO applyRecord = new ApplyRecordDO();
        applyRecord.setApplyNo(applyNo);
        applyRecord.setApplyType(applyType);
        applyRecord.setOperateType(operateType);
        applyRecord.setApplyStatus(applyStatus);
        applyRecord.setAdminId(adminId);
        applyRecord.setAdminCertDn(adminCertDn);
        applyRecord.setOperateResult(operateResult);
        // The remark is cut to at most 1024 characters, and StringUtils.left keeps null as null.
        applyRecord.setRemark(StringUtils.left(remark, 1024));
        applyRecord.setGmtCreate(now);
        applyRecord.setGmtUpdate(now);
        // A null return from the DAO insert is treated as a failed insert.
        if (null == applyRecordDao.addApplyRecord(applyRecord)) {
            return Result.failure(ErrorEnum.INSERT_APPLY_RECORD_FAIL);
        }
        return Result.success(applyRecord);
    }

    /**
     * CA签发的证书以待确认状态入库；双证书的加密证书与签名证书共用配对序号
     */
    private Result insertUserCert(long userId, long applyId, long tempId, String tempNo, String signAlg,
                                  int privateKeyLength, UserCertInfo userCertInfo, Long pairCertIndex) {
        // A blank or unparseable signature certificate is an error. The encryption certificate is
        // optional but must parse when it is present.
        X509Certificate signCert = StringUtils.isBlank(userCertInfo.getSignCert()) ? null
                : CertUtils.getCertFromStr(userCertInfo.getSignCert());
        if (null == signCert) {
            return Result.failure(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_ERROR);
        }
        X509Certificate encCert = null;
        if (StringUtils.isNotBlank(userCertInfo.getEncCert())) {
            encCert = CertUtils.getCertFromStr(userCertInfo.getEncCert());
            if (null == encCert) {
                return Result.failure(ErrorEnum.CA_RESPONSE_USER_ENC_CERT_ERROR);
            }
        }
        // The newest CA certificate becomes the issuer reference and sets the encryption-key
        // validity in userCertDO.
        CaCertDO caCert = caCertDao.getNewCaCertInfo();
        if (null == caCert) {
            return Result.failure(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
        }
        // A caller-supplied index is reused. Otherwise a new index comes from the cache counter
        // and both rows share it.
        long pairIndex = null == pairCertIndex ? raSdkCache.getIncPairCertIndex() : pairCertIndex;
        // The signature certificate is SINGLE_1 when there is no encryption partner and SIGN_2
        // when there is one.
        UserCertDO signCertDO = userCertDO(signCert, null == encCert ? Constants.CERT_TYPE_SINGLE_1 : Constants.CERT_TYPE_SIGN_2,
                userId, applyId, tempId, tempNo, signAlg, privateKeyLength, caCert, pairIndex);
        userCertDao.insertUserCertInfo(signCertDO);
        if (null != encCert) {
            UserCertDO encCertDO = userCertDO(encCert, Constants.CERT_TYPE_ENC_3, userId, applyId, tempId, tempNo, signAlg,
                    privateKeyLength, caCert, pairIndex);
            // The encryption row is linked to its signature row through the signature
            // certificate's serial.
            encCertDO.setSignCertSn(signCertDO.getCertSn());
            userCertDao.insertUserCertInfo(encCertDO);
        }
        return Result.success();
    }

    private UserCertDO userCertDO(X509Certificate cert, int certType, long userId, long applyId, long tempId, String tempNo,
                                  String signAlg, int privateKeyLength, CaCertDO caCert, long pairCertIndex) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        UserCertDO userCertDO = new UserCertDO();
        userCertDO.setPairCertIndex(pairCertIndex);
        userCertDO.setCertType(certType);
        // Status 0 means awaiting confirmation, until confirm changes it or genErrorMsgContent
        // deletes the row.
        userCertDO.setCertStatus(0);
        userCertDO.setUserId(userId);
        userCertDO.setApplyId(applyId);
        userCertDO.setTempId(tempId);
        userCertDO.setTempNo(tempNo);
        userCertDO.setSignAlg(signAlg);
        userCertDO.setPrivateKeyLength(privateKeyLength);
        userCertDO.setCaCertId(caCert.getId());
        // The serial is stored as lowercase hex. For example, 255 becomes ff.
        userCertDO.setCertSn(cert.getSerialNumber().toString(16).toLowerCase());
        userCertDO.setCertDn(CertUtils.getSubjectByX509Cert(cert));
        userCertDO.setEffectiveTime(new Timestamp(cert.getNotBefore().getTime()));
        userCertDO.setFailureTime(new Timestamp(cert.getNotAfter().getTime()));
        // Whole days, truncated. For example, a 365.5-day span stores 365. 1000*60*60*24 =
        // 86,400,000 fits in int.
        userCertDO.setCertValidity((int) ((cert.getNotAfter().getTime() - cert.getNotBefore().getTime()) / (1000 * 60 * 60 * 24)));
        // The number of days from this certificate's notBefore to the CA certificate's failure
        // time, truncated the same way.
        userCertDO.setEncKeyValidity((int) ((caCert.getFailureTime().getTime() - cert.getNotBefore().getTime()) / (1000 * 60 * 60 * 24)));
        userCertDO.setGmtCreate(now);
        userCertDO.setGmtUpdate(now);
        return userCertDO;
    }

    /**
     * P10或公钥转为公钥：requestType 1为Base64编码的P10；2为SubjectPublicKeyInfo、PEM/Base64或DER编码的P10
     */
    private PublicKey toPublicKey(byte[] request, int requestType) {
        if (null == request || 0 == request.length) {
            return null;
        }
        // For type 2, the raw bytes are Base64-encoded and tried as SubjectPublicKeyInfo first. A
        // failure falls through to P10 parsing.
        if (2 == requestType) {
            try {
                return CertUtils.getPublicKeyBySubjectPublicInfo(Base64.toBase64String(request));
            } catch (Exception e) {
                logger.debug("申请内容不是公钥，按P10解析");
            }
        }
        // The bytes are first read as UTF-8 text (a Base64 or PEM P10), then re-encoded as Base64
        // to parse a DER P10. Type 1 takes the same two tries.
        PublicKey publicKey = p10ToPublicKey(new String(request, StandardCharsets.UTF_8));
        return null != publicKey ? publicKey : p10ToPublicKey(Base64.toBase64String(request));
    }

    private PublicKey p10ToPublicKey(String p10) {
        try {
            // Any parse exception becomes null, so toPublicKey can try its next form.
            return P10Utils.p10ToPublicKey(p10);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 为申请取CA事务号并缓存，确认与错误消息使用同一事务号
     */
    private String newTransId(String applyNo) {
        String transId = raSdkCache.getIncCaCmpTransId();
        // The cached id is what confirm and genErrorMsgContent look up by apply number.
        raSdkCache.cacheCaTransId(applyNo, transId);
        return transId;
    }

    private Map<String, String> serviceDnNames() {
        String raServiceDnName = certApplyHelperService.getRAServiceDnName();
        String caServiceDnName = certApplyHelperService.getCAServiceDnName();
        // If either subject is blank the whole map is null, and callers report that as the RA
        // error.
        if (StringUtils.isBlank(raServiceDnName) || StringUtils.isBlank(caServiceDnName)) {
            return null;
        }
        Map<String, String> dnNames = new HashMap<>(4);
        dnNames.put("raServiceDnName", raServiceDnName);
        dnNames.put("caServiceDnName", caServiceDnName);
        return dnNames;
    }

    private CurrentAdminInfo currentAdmin() {
        Operator operator = OperatorUtil.getOperator();
        // Null unless the current user in the security context is a console admin.
        return null == operator || !(operator.getCurrUser() instanceof CurrentAdminInfo) ? null
                : (CurrentAdminInfo) operator.getCurrUser();
    }

    /**
     * 模板公钥算法（KeyAlgEnum的值或名称）转为算法名
     */
    private static String keyAlgName(String publicKeyAlg) {
        // A digits-only value such as 2 is mapped through KeyAlgEnum. A name passes unchanged, and
        // null stays null.
        return null != publicKeyAlg && publicKeyAlg.matches("\\d+")
                ? com.ralvalor.pki.ra.core.commonenum.KeyAlgEnum.getValueFromId(Integer.parseInt(publicKeyAlg)) : publicKeyAlg;
    }

    private X509Certificate[] caCerts(UserCertInfo userCertInfo) throws Exception {
        List<X509Certificate> certs;
        // The CA-supplied P7B chain is preferred and sorted by CertUtils. Otherwise the chain is
        // just the newest stored CA certificate.
        if (StringUtils.isNotBlank(userCertInfo.getExtraCertsP7b())) {
            certs = CertUtils.sortCerts(Pkcs7Utils.resolveCertChain(userCertInfo.getExtraCertsP7b()));
        } else {
            certs = new ArrayList<>();
            certs.add(CertUtils.getCertFromStr(caCertDao.getNewCaCertInfo().getCertInfo()));
        }
        return certs.toArray(new X509Certificate[0]);
    }

    private static X509Certificate[] chain(X509Certificate cert, X509Certificate[] caCerts) {
        // For example, two CA certificates give an array of length 3 with the user certificate
        // first.
        X509Certificate[] chain = new X509Certificate[caCerts.length + 1];
        chain[0] = cert;
        System.arraycopy(caCerts, 0, chain, 1, caCerts.length);
        return chain;
    }

    /**
     * CA签发的证书转为下载文件：签名证书、加密证书、加密私钥信封、证书链
     */
    private List<Map<String, Object>> toCertFiles(UserCertInfo userCertInfo) throws Exception {
        List<Map<String, Object>> files = new ArrayList<>();
        files.add(certFile("SignCert", SUFFIX_CER, CertUtils.getCertFromStr(userCertInfo.getSignCert()).getEncoded()));
        if (StringUtils.isNotBlank(userCertInfo.getEncCert())) {
            files.add(certFile("EncCert", SUFFIX_CER, CertUtils.getCertFromStr(userCertInfo.getEncCert()).getEncoded()));
        }
        if (StringUtils.isNotBlank(userCertInfo.getEncPriKey())) {
            // The encrypted private key envelope is saved as its Base64 text in UTF-8, not
            // decoded.
            files.add(certFile("EncPriKey", "env", userCertInfo.getEncPriKey().getBytes(StandardCharsets.UTF_8)));
        }
        if (StringUtils.isNotBlank(userCertInfo.getExtraCertsP7b())) {
            files.add(certFile("CACert", "p7b", userCertInfo.getExtraCertsP7b().getBytes(StandardCharsets.UTF_8)));
        }
        return files;
    }

    private static Map<String, Object> certFile(String name, String suffix, byte[] buffer) {
        // Every file entry uses the same three keys: name, suffix and buffer.
        Map<String, Object> file = new HashMap<>(4);
        file.put("name", name);
        file.put("suffix", suffix);
        file.put("buffer", buffer);
        return file;
    }

    private static Result withLog(Result result, String logContent) {
        // Any earlier log content on the result is replaced.
        result.setLogContent(logContent);
        return result;
    }
}
