/*
 * Issues and updates user certificates for callers identified by the serial of their signing
 * certificate in a two-step handshake. certIssue and certUpdate validate the request, write an
 * auto-approved apply with its records, and ask the CA for the certificate. They then cache a
 * MiddlewareConfirmSnInfo in MiddlewareCache, keyed by the new signing certificate's hex serial.
 * certConfirm must follow with that serial from the same caller certificate; it then finalises or
 * fails the apply and drops the cache entry. certUpdate either runs the update flow, which revokes
 * the old certificate, or re-issues a separate certificate.
 */
package com.ralvalor.pki.ra.service.manager.middleware;

import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.cache.CustomerSysCertCache;
import com.ralvalor.pki.ra.cache.MiddlewareCache;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.cache.bean.MiddlewareConfirmSnInfo;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.P10Utils;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.CustomerSysCertDO;
import com.ralvalor.pki.ra.manager.dao.model.CustomerSysDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;
import com.ralvalor.pki.ra.service.manager.baseuser.BaseUserService;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyManagerService;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.IssueApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.UpdateApplyService;
import com.ralvalor.pki.ra.service.manager.customer.CustomerSysService;
import com.ralvalor.pki.ra.service.manager.middleware.bean.MiddlewareConfirmVO;
import com.ralvalor.pki.ra.service.manager.middleware.bean.MiddlewareIssueCertVO;
import com.ralvalor.pki.ra.service.manager.middleware.bean.MiddlewareUpdateCertVO;
import com.ralvalor.pki.ra.service.manager.usercert.UserCertService;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MiddlewareServiceImpl implements MiddlewareService {

    private static final Logger logger = LoggerFactory.getLogger(MiddlewareServiceImpl.class);
    /**
     * These three keys name the entries of the map that postRpcCASuccess returns to the caller;
     * certUpdate reads the signing certificate back through SIGN_CERT_KEY.
     */
    private static final String SIGN_CERT_KEY = "signCert";
    private static final String ENC_CERT_KEY = "encCert";
    private static final String ENC_CERT_PRIVATE_KEY = "encPriKey";

    /**
     * Supplies the apply numbers via getIncApplyNo; each apply DTO built here takes one.
     */
    @Autowired
    private RaSdkCache raSdkCache;

    /**
     * Holds pending confirmations keyed by hex signing-certificate serial, shared between the
     * issue/update calls and certConfirm.
     */
    @Autowired
    private MiddlewareCache middlewareCache;

    @Autowired
    private UserCertDao userCertDao;

    @Autowired
    private IssueApplyService issueApplyService;

    @Autowired
    private BaseUserService baseUserService;

    @Autowired
    private CertTempCache certTempCache;

    @Autowired
    private CertApplyService certApplyService;

    @Autowired
    private UserCertService userCertService;

    @Autowired
    private UpdateApplyService updateApplyService;

    @Autowired
    private CustomerSysService customerSysService;

    /**
     * Resolves the header signing serial to the calling customer system's certificate record,
     * which supplies the template number, signing algorithm, DN and system number for first
     * issuance.
     */
    @Autowired
    private CustomerSysCertCache customerSysCertCache;

    @Autowired
    private CertApplyManagerService certApplyManagerService;

    @Autowired
    private BaseUserDao baseUserDao;

    /**
     * 第一次调用签发证书
     * 申请信息 --> P10 -->向CA申请签发证书
     * 将用于证书确认的从签名证书SN放入缓存
     * @param middlewareIssueCertVO
     * @param headerSignSn
     * @return
     */
    @Override
    @Transactional
    public Result certIssue(MiddlewareIssueCertVO middlewareIssueCertVO, String headerSignSn) {
        // 校验P10并取得公钥
        Result result = validateP10(middlewareIssueCertVO.getSignP10Str());
        if (!result.isSuccess()) {
            return result;
        }
        // On success validateP10 puts the parsed PublicKey into the Result info.
        PublicKey publicKey = (PublicKey)result.getInfo();
        // Template, signing algorithm and customer system number for the new certificate all come
        // from this record, not from the request.
        CustomerSysCertDO customerCert = customerSysCertCache.getCustomerSysCert(headerSignSn);
        // 生成申请并存库
        result = genCertApply(middlewareIssueCertVO, customerCert);
        if (!result.isSuccess()) {
            return result;
        }
        // The DTO already carries its apply number and the database id assigned by
        // insertCertIssueApply.
        IssueApplyDTO issueApplyDTO = (IssueApplyDTO)result.getInfo();
        logger.info("中间件服务发起签发用户证书请求......");
        // 发起签发
        result = certApplyService.issueCert(customerCert.getCustomerSysNumber(), issueApplyDTO,
                publicKey.getEncoded(), customerCert.getCertDn());
        // Returning here skips the cache step, so no confirmation is possible for this apply.
        if (!result.isSuccess()) {
            logger.error("中间件服务签发用户证书失败: {}", result.toString());
            return result;
        }
        // 取得签发的用户证书临时实体
        UserCertInfo userCertInfo = (UserCertInfo)result.getInfo();
        // BigInteger.toString(16) gives lowercase hex without leading zeros, e.g. serial 255
        // becomes "ff"; certConfirm looks up the cache with the signSn it receives, so the
        // terminal must send this exact form.
        String needConfirmSn = CertUtils.getCertFromStr(userCertInfo.getSignCert())
                .getSerialNumber().toString(16);
        // 放到缓存中等待确认
        MiddlewareConfirmSnInfo confirmSnInfo = new MiddlewareConfirmSnInfo();
        // These three values let certConfirm check the caller and finish the right apply without
        // the original request.
        confirmSnInfo.setApplyNo(issueApplyDTO.getApplyNo());
        confirmSnInfo.setHeaderSignSn(headerSignSn);
        confirmSnInfo.setCustomerSysNumber(customerCert.getCustomerSysNumber());
        // The entry stays until a successful confirmation removes it.
        cacheNeedConfirmSnInfo(needConfirmSn, confirmSnInfo);
        // 回包
        return postRpcCASuccess(userCertInfo);
    }

    /**
     * 第二次，确认证书签发
     * @param middlewareConfirmVO
     * @param headerSignSn
     * @return
     */
    @Override
    @Transactional
    public Result certConfirm(MiddlewareConfirmVO middlewareConfirmVO, String headerSignSn) {
        // Expected to be the hex serial of the certificate returned by certIssue or certUpdate.
        String signSn = middlewareConfirmVO.getSignSn();
        // 取得第一次发证的缓存信息
        MiddlewareConfirmSnInfo confirmSnInfo = getNeedConfirmSnInfoCache(signSn);
        // Null when the serial was never cached or its entry was already removed by an earlier
        // successful confirmation.
        if (null == confirmSnInfo) {
            logger.info("未从缓存中获取到待确认证书{}的信息", signSn);
            return Result.failure(ErrorEnum.USER_CERT_CONFIRM_FAIL);
        }
        String cacheHeaderSignSn = confirmSnInfo.getHeaderSignSn();
        // header签名证书sn不一致
        if (!headerSignSn.equals(cacheHeaderSignSn)) {
            return Result.failure(ErrorEnum.USER_CERT_CONFIRM_NOT_USE_ORIGIN_CERT);
        }

        // 去库中拿证书确认状态，只有待确认状态可以确认成功
        UserCertDO userCert = userCertDao.getUserCertBaseInfoBySignSn(signSn);
        if (null == userCert) {
            return Result.failure(ErrorEnum.USER_CERT_NOT_EXIST);
        }
        // Status 0 is the only status accepted for confirmation; any other status on the stored
        // certificate ends the call.
        if (userCert.getCertStatus() != 0) {
            return Result.failure(ErrorEnum.USER_CERT_IS_NOT_UNCONFIRM_STATUS);
        }

        // 取出申请编号
        String applyNo = confirmSnInfo.getApplyNo();
        // A cached record without an apply number cannot be tied to an apply, so it is treated as
        // a failed confirmation.
        if (StringUtils.isEmpty(applyNo)) {
            return Result.failure(ErrorEnum.USER_CERT_CONFIRM_FAIL);
        }
        String customerSysNumber = confirmSnInfo.getCustomerSysNumber();
        // 失败时的处理
        if (!middlewareConfirmVO.isSuccess()) {
            // A negative confirmation from the terminal is recorded on the apply with the fixed
            // code 10000; the cache entry is not removed on this path.
            int errorCode = 10000;
            String errorMsg = "终端通过中间件服务发起证书确认失败消息";
            return certApplyService.genErrorMsgContent(applyNo, errorCode, errorMsg, true, customerSysNumber);
        }
        // 证书发放结束处理，申请结束处理
        Result result = certApplyService.issueUserCertResp(applyNo, customerSysNumber, true);
        if (!result.isSuccess()) {
            return result;
        }
        // 移除缓存
        middlewareCache.removeNeedConfirmSnInfo(signSn);

        return Result.success();
    }

    /**
     * 做签发证书之前的参数校验并持久化申请记录与申请数据
     * @param middlewareIssueCertVO
     * @param customerCert
     * @return
     */
    private Result genCertApply(MiddlewareIssueCertVO middlewareIssueCertVO, CustomerSysCertDO customerCert) {
        // Used as the return carrier; on success its info is the persisted IssueApplyDTO.
        Result result = new Result();
        Integer userType = middlewareIssueCertVO.getUserType();
        Integer licenseType = middlewareIssueCertVO.getLicenseType();
        String identifyCode = middlewareIssueCertVO.getIdentifyCode();

        // 判断申请用户是否存在或者已经停用
        Result baseUserResult = baseUserService.getBaseUser(userType, licenseType, identifyCode, customerCert.getCustomerSysNumber());
        // The user is looked up by user type, license type, identify code and the calling system's
        // number; lookup failures pass through unchanged.
        if (!baseUserResult.isSuccess()) {
            return baseUserResult;
        }
        BaseUserDO info = (BaseUserDO) baseUserResult.getInfo();
        // A user with status 1 may not apply.
        if (info.getStatus() == 1) {
            return Result.failure(ErrorEnum.APPLY_USER_STATUS_IS_STOP);
        }
        // 判断模板是否存在
        String tempNo = customerCert.getTempNo();
        // The template number comes from the customer certificate, so the request cannot choose a
        // template.
        CertTempDO certTempDO = certTempCache.getCertTempInfoByTempNo(tempNo);
        if (null == certTempDO) {
            result.setError(ErrorEnum.TEMPLATEID_NOT_EXIST);
            return result;
        }
        // 证书dn必须以模板的basedn结尾
        if (!middlewareIssueCertVO.getCertDn().endsWith(certTempDO.getBaseDn())) {
            return Result.failure(ErrorEnum.CERT_DN_NOT_END_WITH_TEMP_BASE_DN);
        }
        // 校验用户申请的DN合法性
        result = certApplyService.verifyUserCertApplyDn(middlewareIssueCertVO.getCertDn(),
                info.getId(), StringUtils.EMPTY);
        // The DN is checked against the user id with an empty third argument.
        if (!result.isSuccess()) {
            return result;
        }

        // 证书应用的核心和扩展项校验
        result = certApplyManagerService.checkApplyCertCoreExtendInfo(certTempDO,
                middlewareIssueCertVO.getCertValidity(),
                middlewareIssueCertVO.getExtensionList());
        // Validity and extensions are checked against the template before anything is written.
        if (!result.isSuccess()) {
            logger.error("用户签发申请扩展项信息错误，DN[{}]", middlewareIssueCertVO.getCertDn());
            return result;
        }

        // 开始生成申请并存库
        IssueApplyDTO issueApplyDTO = new IssueApplyDTO();
        issueApplyDTO.setUserId(info.getId());
        issueApplyDTO.setTempNo(tempNo);
        issueApplyDTO.setCertDn(middlewareIssueCertVO.getCertDn());
        // The signing algorithm comes from the customer certificate, while key algorithm and key
        // length come from the template.
        issueApplyDTO.setSignAlg(customerCert.getSignAlg());
        issueApplyDTO.setKeyAlg(certTempDO.getPublicKeyAlg());
        issueApplyDTO.setPrivateKeyLength(certTempDO.getPrivateKeyLength());
        issueApplyDTO.setCertValidity(middlewareIssueCertVO.getCertValidity());
        issueApplyDTO.setApplyReason(middlewareIssueCertVO.getApplyReason());
        issueApplyDTO.setTempId(certTempDO.getId());
        issueApplyDTO.setCertPatterm(certTempDO.getCertPatterm());
        // Extensions are converted into template parameters for storage with the apply.
        issueApplyDTO.setTempParas(certApplyManagerService.conversion(middlewareIssueCertVO.getExtensionList()));

        // 生成申请编号
        String applyNo = raSdkCache.getIncApplyNo();
        // The same apply number is later written into both records and into the confirmation cache
        // entry.
        issueApplyDTO.setApplyNo(applyNo);

        // 存储申请和申请扩展项
        Result issueApplyResult = issueApplyService.insertCertIssueApply(3,
                customerCert.getCertDn(), issueApplyDTO, certTempDO);
        // Only the error code is copied; the insert result itself is discarded.
        if (!issueApplyResult.isSuccess()) {
            result.setError(issueApplyResult.getError());
            return result;
        }
        // The inserted apply's id is stored on the DTO, which certApplyService.issueCert receives
        // next.
        issueApplyDTO.setApplyId((Long) issueApplyResult.getInfo());
        // 生成申请记录和审核记录
        certApplyService.insertCertApplyRecord(1,
                1, applyNo, customerCert.getCustomerSysNumber(),
                1, middlewareIssueCertVO.getApplyReason(),
                1, false, true);
        // Two records are written for the apply: a submission record and an automatic-approval
        // record, so the apply is approved without manual review; their returned values are not
        // read.
        certApplyService.insertCertApplyRecord(1,
                3, applyNo, customerCert.getCustomerSysNumber(),
                3, "自动审核类模板-审核成功",
                4, true, true);
        result.setInfo(issueApplyDTO);
        return result;
    }

    /**
     * 缓存需要经过第二次调用的签发证书请求
     * @param needConfirmSignSn
     * @param info
     */
    private void cacheNeedConfirmSnInfo(String needConfirmSignSn, MiddlewareConfirmSnInfo info) {
        // Overwrites nothing else; the serial alone is the key.
        middlewareCache.cacheNeedConfirmSnInfo(needConfirmSignSn, info);
    }

    /**
     * 从缓存中获取需要确认的签名证书sn对应的申请信息和请求调用的签名证书
     * @param sn
     * @return
     */
    private MiddlewareConfirmSnInfo getNeedConfirmSnInfoCache(String sn) {
        // Returns null when no entry exists for the serial, which certConfirm checks.
        return middlewareCache.getCacheNeedConfirmSnInfo(sn);
    }

    /**
     * 通过签名证书sn获取证书，判断证书状态是否正常
     * @param signSn
     * @return
     */
    private Result getUserCertBean(String signSn) {
        Result result = userCertService.getUserCertBaseInfo(signSn);
        if (!result.isSuccess()) {
            return result;
        }
        UserCertDO userCert = (UserCertDO) result.getInfo();
        // Milliseconds left before the certificate's failure time; negative once it has passed.
        long time = userCert.getFailureTime().getTime() - System.currentTimeMillis();
        // A certificate counts as normal only with status 1 and time of at least 0, so one
        // expiring exactly now still passes.
        if (1 == userCert.getCertStatus() && time >= 0) {
            return result;
        }
        // The error is set on the same Result, which still carries the certificate as info.
        result.setError(ErrorEnum.USER_CERT_IS_NOT_NORMAL_STATUS);
        return result;
    }

    /**
     * 通过模板号获取证书信息，若不存在或者停用或者解绑则返回错误码
     * @param tempNum
     * @return
     */
    private Result getCertTemplate(String tempNum) {
        CertTempDO certTempDO = certTempCache.getCertTempInfoByTempNo(tempNum);
        if (null == certTempDO) {
            return Result.failure(ErrorEnum.TEMPLATEID_NOT_EXIST);
        }
        int tempStatus = certTempDO.getTempStatus();
        int tempBound = certTempDO.getTempBound();
        // Templates with status 3 or bound state 2 are refused; e.g. status 1 with bound 1 is
        // accepted.
        if (3 == tempStatus
                || 2 == tempBound) {
            return Result.failure(ErrorEnum.OLD_TEMPLATE_IS_STOP_OR_UNBOUND);
        }
        return Result.success(certTempDO);
    }

    /**
     * 证书更新预处理
     * @param updateApplyDTO
     * @param userCert
     * @param certTempDO
     * @param systemFlag
     * @return
     */
    private Result preRpcCertUpdate(UpdateApplyDTO updateApplyDTO, UserCertDO userCert, CertTempDO certTempDO,
                                    String systemFlag) {
        // 存储申请和申请扩展项
        Result updateApplyResult = updateApplyService.insertCertUpdateApply(updateApplyDTO, userCert,
                certTempDO, false);
        // The error is rewrapped into a fresh failure Result.
        if (!updateApplyResult.isSuccess()) {
            return Result.failure(updateApplyResult.getError());
        }
        // The update apply's id goes onto the DTO before certApplyService.updateCert reads it.
        updateApplyDTO.setApplyId((Long) updateApplyResult.getInfo());
        // 生成操作记录和审核记录并存库
        certApplyService.insertCertApplyRecord(2,
                1, updateApplyDTO.getApplyNo(), systemFlag,
                1, updateApplyDTO.getApplyReason(),
                1, false, true);
        // Mirrors the issue records but with apply type 2; systemFlag fills the customer system
        // slot.
        certApplyService.insertCertApplyRecord(2,
                3, updateApplyDTO.getApplyNo(), systemFlag,
                3, "自动审核类模板-审核成功",
                4, true, true);
        return Result.success(updateApplyDTO);
    }

    /**
     * 校验P10并取得公钥
     * @param p10
     * @return
     */
    private Result validateP10(String p10) {
        PublicKey publicKey = P10Utils.p10ToPublicKey(p10);
        // A null key means the P10 yielded no public key; no other check is made on it here.
        if (null == publicKey) {
            return Result.failure(ErrorEnum.GET_PUBLIC_KEY_FROM_P10_EXCEPTION);
        }
        return Result.success(publicKey);
    }

    /**
     * CA证书签发成功后的Result
     * @param userCertInfo
     * @return
     */
    private Result postRpcCASuccess(UserCertInfo userCertInfo) {
        // The map always has the signing certificate; e.g. a response with an empty encCert gives
        // a one-entry map.
        HashMap<String, String> certsMap = new HashMap<>();
        certsMap.put(SIGN_CERT_KEY, userCertInfo.getSignCert());
        String encCert = userCertInfo.getEncCert();
        if (StringUtils.isNotEmpty(encCert)) {
            certsMap.put(ENC_CERT_KEY, encCert);
            // The encryption private key is added only alongside a non-empty encryption
            // certificate.
            certsMap.put(ENC_CERT_PRIVATE_KEY, userCertInfo.getEncPriKey());
        }
        return Result.success(certsMap);
    }

    /**
     * 用户证书更新
     * @param updateApplyDTO
     * @param userCert
     * @param certTempDO
     * @param publicKeyBytes
     * @param systemFlag
     * @return
     */
    private Result executeCertUpdate(UpdateApplyDTO updateApplyDTO,
                                     UserCertDO userCert,
                                     CertTempDO certTempDO,
                                     byte[] publicKeyBytes,
                                     String systemFlag) {
        // 使用预处理过的证书更新申请信息
        Result result = preRpcCertUpdate(updateApplyDTO, userCert, certTempDO, systemFlag);
        // Apply and records are written before the CA call, so a CA failure leaves them in place
        // within this transaction's Result handling.
        if (!result.isSuccess()) {
            return result;
        }
        logger.info("中间件更新申请处理 ========== 4. 发起更新用户双证书请求");
        // publicKeyBytes is null when updateKey is false; that case can only reach this method.
        result = certApplyService.updateCert(updateApplyDTO, publicKeyBytes);
        if (!result.isSuccess()) {
            return result;
        }
        // On success the certificate info is turned into the same map shape as first issuance.
        UserCertInfo userCertInfo = (UserCertInfo) result.getInfo();
        return postRpcCASuccess(userCertInfo);
    }

    /**
     * 证书更新
     * @param middlewareUpdateCertVO
     * @param headerSignSn
     * @return
     */
    @Override
    @Transactional
    public Result certUpdate(MiddlewareUpdateCertVO middlewareUpdateCertVO, String headerSignSn) {
        // Here headerSignSn identifies the caller's own user certificate, which must have status 1
        // and not be expired.
        Result result = getUserCertBean(headerSignSn);
        if (!result.isSuccess()) {
            return result;
        }
        UserCertDO userCert = (UserCertDO) result.getInfo();
        // A missing user is reported with the same error as a stopped one.
        BaseUserDO baseUser = baseUserDao.getBaseUserInfo(userCert.getUserId());
        if (null == baseUser || baseUser.getStatus() == 1) {
            return Result.failure(ErrorEnum.APPLY_USER_STATUS_IS_STOP);
        }
        // The existing certificate's template governs the update; a stopped or unbound template
        // blocks it.
        result = getCertTemplate(userCert.getTempNo());
        if (!result.isSuccess()) {
            return result;
        }
        CertTempDO certTempDO = (CertTempDO) result.getInfo();
        // 更新有效期但有效期为空或不大于0
        if (middlewareUpdateCertVO.getUpdateValidity()
                && (null == middlewareUpdateCertVO.getCertValidity()
                    || middlewareUpdateCertVO.getCertValidity() <= 0)) {
            // E.g. updateValidity true with certValidity null, 0 or -5 is rejected, so later code
            // sees a positive validity whenever updateValidity is true.
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        // 如果请求中updateCertDN为真，则更新证书dn
        if (middlewareUpdateCertVO.getUpdateCertDN()) {
            // 更新证书dn但dn不合法
            if (StringUtils.isBlank(middlewareUpdateCertVO.getCertDn())) {
                // DN rules match first issuance: non-blank, template base-DN suffix, then
                // verifyUserCertApplyDn.
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
            // 证书dn必须以模板的basedn结尾
            if (!middlewareUpdateCertVO.getCertDn().endsWith(certTempDO.getBaseDn())) {
                return Result.failure(ErrorEnum.CERT_DN_NOT_END_WITH_TEMP_BASE_DN);
            }
            // 校验用户申请的DN合法性
            result = certApplyService.verifyUserCertApplyDn(middlewareUpdateCertVO.getCertDn(),
                    baseUser.getId(), StringUtils.EMPTY);
            if (!result.isSuccess()) {
                return result;
            }
        } else {
            // 不更新dn则使用证书原dn
            middlewareUpdateCertVO.setCertDn(userCert.getCertDn());
        }
        // By now the request's certDn holds the DN to issue, either the new one or the old
        // certificate's; both wrap methods read it from there.
        MiddlewareConfirmSnInfo confirmSnInfo = new MiddlewareConfirmSnInfo();
        confirmSnInfo.setHeaderSignSn(headerSignSn);
        // The customer system number for confirmation is the user's system flag, not a customer
        // certificate's number.
        confirmSnInfo.setCustomerSysNumber(baseUser.getSystemFlag());
        // true runs the update flow; false re-issues a new certificate while the old one stays.
        boolean revokeOldCert = middlewareUpdateCertVO.getRevokeOldCert();
        // 不撤销旧证书时校验：必须更新密钥且p10不能为空
        if (!revokeOldCert) {
            boolean updateKey = middlewareUpdateCertVO.getUpdateKey();
            // When the old certificate is kept, updateKey must be true and a P10 present; e.g.
            // revokeOldCert false with updateKey false fails here.
            if (StringUtils.isBlank(middlewareUpdateCertVO.getSignP10Str())
                    || !updateKey) {
                logger.error("revokeOldCert为false时，p10不能为空且updateKey必须为true");
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
        }
        // 如果更新密钥，则需要校验p10，否则沿用上一次的public key
        byte[] publicKeyBytes = null;
        // Given the check above, publicKeyBytes can stay null only on the revoke path.
        if (middlewareUpdateCertVO.getUpdateKey()) {
            result = validateP10(middlewareUpdateCertVO.getSignP10Str());
            if (!result.isSuccess()) {
                return result;
            }
            publicKeyBytes = ((PublicKey)result.getInfo()).getEncoded();
        } else {
            logger.info("不更新密钥，当前p10为空，同时使用旧证书公钥");
        }
        // 撤销原证书，需要走更新流程
        if (revokeOldCert) {
            // wrapUpdateApplyDto records headerSignSn as the serial of the certificate being
            // updated.
            String systemFlag = baseUser.getSystemFlag();
            // 更新证书申请
            UpdateApplyDTO updateApplyDTO = wrapUpdateApplyDto(middlewareUpdateCertVO,
                    userCert, certTempDO, headerSignSn);
            // 证书应用的核心和扩展项校验
            result = certApplyManagerService.checkApplyCertCoreExtendInfo(certTempDO,
                    updateApplyDTO.getCertValidity(),
                    middlewareUpdateCertVO.getExtensionList());
            // Checked with the DTO's validity, which may be clamped or 0, rather than the raw
            // request value.
            if (!result.isSuccess()) {
                logger.error("中间件证书更新，更新证书签发时申请扩展项信息错误，DN[{}]",
                        middlewareUpdateCertVO.getCertDn());
                return result;
            }
            // The apply number is stored before the CA call so the confirmation record matches
            // this apply.
            confirmSnInfo.setApplyNo(updateApplyDTO.getApplyNo());
            result = executeCertUpdate(updateApplyDTO, userCert, certTempDO, publicKeyBytes, systemFlag);
        } else { // 不撤销原证书，需要走重新签发流程
            // 取出客户系统信息
            result = customerSysService.getCustomerSysInfo(baseUser.getSystemFlag());
            // The re-issue path needs the customer system record because no customer certificate
            // is looked up here.
            if (!result.isSuccess()) {
                return result;
            }
            CustomerSysDO customerSysDO = (CustomerSysDO) result.getInfo();
            // 重新签发申请
            IssueApplyDTO issueApplyDTO = wrapIssueApplyDto(baseUser, certTempDO, userCert, middlewareUpdateCertVO);
            // Null means the old certificate had no remaining time to carry over.
            if (null == issueApplyDTO) {
                return Result.failure(ErrorEnum.MIDDLE_WARE_CERT_VALIDITY_EXCEPTION);
            }
            // 证书应用的核心和扩展项校验
            result = certApplyManagerService.checkApplyCertCoreExtendInfo(certTempDO,
                    issueApplyDTO.getCertValidity(),
                    middlewareUpdateCertVO.getExtensionList());
            // Extensions are validated before executeCertIssue persists anything.
            if (!result.isSuccess()) {
                logger.error("中间件证书更新，不撤销旧证书重新签发申请扩展项信息错误，DN[{}]",
                            middlewareUpdateCertVO.getCertDn());
                return result;
            }
            confirmSnInfo.setApplyNo(issueApplyDTO.getApplyNo());
            // Both branches leave result holding either a failure or the certificate map.
            result = executeCertIssue(issueApplyDTO, middlewareUpdateCertVO.getCertDn(),
                        certTempDO, publicKeyBytes, customerSysDO);
        }
        // 签发成功后按新签名证书序列号缓存待确认信息
        if (result.isSuccess()) {
            // On success both execute methods return postRpcCASuccess's map, so this cast matches.
            HashMap<String, String> certsMap = (HashMap<String, String>) result.getInfo();
            String signCert = certsMap.get(SIGN_CERT_KEY);
            // Same hex serial form as certIssue, so certConfirm handles updated certificates the
            // same way.
            String signCertSn = CertUtils.getCertFromStr(signCert).getSerialNumber().toString(16);
            // 放入缓存
            cacheNeedConfirmSnInfo(signCertSn, confirmSnInfo);
        }
        // A successful update is not complete until certConfirm is called with the new serial.
        return result;
    }

    /**
     * 不更新旧证书 --> 证书重新签发
     * @param issueApplyDTO
     * @param dn
     * @param certTempDO
     * @param publicKeyBytes
     * @return
     */
    private Result executeCertIssue(IssueApplyDTO issueApplyDTO,
                                    String dn,
                                    CertTempDO certTempDO,
                                    byte[] publicKeyBytes,
                                    CustomerSysDO customerSysDO) {
        // Persists the apply and records under the customer system number before calling the CA.
        Result result = preRpcCertIssue(issueApplyDTO, dn, certTempDO,
                customerSysDO.getCustomerSysNumber());
        if (!result.isSuccess()) {
            return result;
        }
        logger.info("中间件服务发起签发用户证书请求......");
        // The last argument is null here, where certIssue passes the customer certificate's DN.
        Result issueResult = certApplyService.issueCert(customerSysDO.getCustomerSysNumber(), issueApplyDTO,
                publicKeyBytes, null);
        if (!issueResult.isSuccess()) {
            logger.error("中间件服务签发用户证书失败: {}", issueResult.toString());
            return issueResult;
        }
        // 取得签发的用户证书临时实体
        UserCertInfo userCertInfo = (UserCertInfo)issueResult.getInfo();
        // Same response map as certIssue, which certUpdate then reads for the new serial.
        return postRpcCASuccess(userCertInfo);
    }

    /**
     * 生成申请记录
     * @param issueApplyDTO
     * @param dn
     * @param certTempDO
     * @param systemFlag
     * @return
     */
    private Result preRpcCertIssue(IssueApplyDTO issueApplyDTO, String dn,
                                          CertTempDO certTempDO, String systemFlag) {
        // 开始生成申请并存库
        Result result = issueApplyService.insertCertIssueApply(3,
                dn, issueApplyDTO, certTempDO);
        // The insert uses the given DN rather than a customer certificate DN.
        if (!result.isSuccess()) {
            return result;
        }
        // The id lands on the caller's DTO, which executeCertIssue then passes to issueCert.
        issueApplyDTO.setApplyId((Long) result.getInfo());
        // 生成申请记录和审核记录
        certApplyService.insertCertApplyRecord(1,
                1, issueApplyDTO.getApplyNo(), systemFlag,
                1, "提交成功",
                1, false, true);
        // Auto-approval record, as in genCertApply, with "提交成功" as the submission text.
        certApplyService.insertCertApplyRecord(1,
                3, issueApplyDTO.getApplyNo(), systemFlag,
                3, "自动审核类模板-审核成功",
                4, true, true);
        // Returns the insert result, whose info is the apply id; the caller checks only success.
        return result;
    }

    /**
     * 生成旧证书重新签发申请
     * @param baseUser
     * @param certTempDO
     * @param userCert
     * @return
     */
    private IssueApplyDTO wrapIssueApplyDto(BaseUserDO baseUser, CertTempDO certTempDO,
                                            UserCertDO userCert, MiddlewareUpdateCertVO middlewareUpdateCertVO) {
        IssueApplyDTO issueApplyDTO = new IssueApplyDTO();
        issueApplyDTO.setUserId(baseUser.getId());
        issueApplyDTO.setTempNo(certTempDO.getTempNo());
        issueApplyDTO.setCertDn(middlewareUpdateCertVO.getCertDn());
        // Signing algorithm comes from the template here, unlike certIssue which uses the customer
        // certificate's.
        issueApplyDTO.setSignAlg(certTempDO.getSignAlg());
        issueApplyDTO.setKeyAlg(certTempDO.getPublicKeyAlg());
        issueApplyDTO.setPrivateKeyLength(certTempDO.getPrivateKeyLength());
        // 更新证书有效期
        if (middlewareUpdateCertVO.getUpdateValidity()) {
            // Positive here, since certUpdate rejects a missing or non-positive validity when
            // updateValidity is true.
            issueApplyDTO.setCertValidity(middlewareUpdateCertVO.getCertValidity());
        } else { // 不更新证书有效期则使用剩余有效期
            // Remaining lifetime of the old certificate in milliseconds.
            long duration = userCert.getFailureTime().getTime() - System.currentTimeMillis();
            if (duration <= 0) {
                logger.error("中间件更新证书业务重新签发时，旧证书超期时间小于当前时间");
                return null;
            }
            // toDays truncates: 36 hours left gives 1 day, 20 hours gives 0 days, and 0 is then
            // used as the validity.
            long days = TimeUnit.MILLISECONDS.toDays(duration);
            issueApplyDTO.setCertValidity((int)days);
        }
        issueApplyDTO.setApplyReason(middlewareUpdateCertVO.getApplyReason());
        issueApplyDTO.setTempId(certTempDO.getId());
        issueApplyDTO.setCertPatterm(certTempDO.getCertPatterm());
        // 扩展项
        issueApplyDTO.setTempParas(certApplyManagerService.conversion(middlewareUpdateCertVO.getExtensionList()));
        // 生成申请编号
        String applyNo = raSdkCache.getIncApplyNo();
        // A new apply number per re-issue; certUpdate copies it into the confirmation record.
        issueApplyDTO.setApplyNo(applyNo);
        return issueApplyDTO;
    }

    /**
     * 生成审核通过的证书更新申请
     * @param middlewareUpdateCertVO
     * @param userCert
     * @param certTempDO
     * @return
     */
    private UpdateApplyDTO wrapUpdateApplyDto(MiddlewareUpdateCertVO middlewareUpdateCertVO,
                                              UserCertDO userCert,
                                              CertTempDO certTempDO,
                                              String signCertSn) {
        // getUpdateValidity and getUpdateKey are unboxed here, as elsewhere in certUpdate.
        boolean updateValidity = middlewareUpdateCertVO.getUpdateValidity();
        boolean updateKey = middlewareUpdateCertVO.getUpdateKey();
        String applyReason = middlewareUpdateCertVO.getApplyReason();
        String certDn = middlewareUpdateCertVO.getCertDn();
        UpdateApplyDTO updateApplyDTO = new UpdateApplyDTO();
        updateApplyDTO.setUserId(userCert.getUserId());
        updateApplyDTO.setTempNo(userCert.getTempNo());
        updateApplyDTO.setCertDn(certDn);
        updateApplyDTO.setSignAlg(certTempDO.getSignAlg());
        updateApplyDTO.setKeyAlg(certTempDO.getPublicKeyAlg());
        updateApplyDTO.setPrivateKeyLength(certTempDO.getPrivateKeyLength());
        updateApplyDTO.setUpdateValidity(updateValidity);
        // E.g. with template maximum 365: request 400 gives 365, request 0 gives 365, request 200
        // gives 200.
        if (updateValidity) { // 更新有效期：若请求中使用了有效期且有效期不超过模板最大有效期则使用；无效则取模板最大有效期
            int certValidity = middlewareUpdateCertVO.getCertValidity();
            updateApplyDTO.setCertValidity(certValidity != 0
                    && certValidity <= certTempDO.getMaxValidity() ? certValidity : certTempDO.getMaxValidity());
        } else { // 不更新则有效期为0
            // 0 marks that validity is not being updated, alongside updateValidity false.
            updateApplyDTO.setCertValidity(0);
        }
        updateApplyDTO.setApplyReason(applyReason);
        updateApplyDTO.setUpdateKey(updateKey);
        // The caller's header serial, i.e. the old certificate's serial, identifies which
        // certificate is being updated.
        updateApplyDTO.setSignSn(signCertSn);
        updateApplyDTO.setCertPatterm(certTempDO.getCertPatterm());
        updateApplyDTO.setTempId(certTempDO.getId());
        // 扩展项
        updateApplyDTO.setTempParas(certApplyManagerService.conversion(middlewareUpdateCertVO.getExtensionList()));
        // 生成申请编号
        String applyNo = raSdkCache.getIncApplyNo();
        // This number is copied into the confirmation record before executeCertUpdate runs.
        updateApplyDTO.setApplyNo(applyNo);
        return updateApplyDTO;
    }
}
