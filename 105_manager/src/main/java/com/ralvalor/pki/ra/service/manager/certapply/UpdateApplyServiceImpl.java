/*
 * Creates, reads and resubmits certificate update applications. Each application is one general
 * apply row with type 2 plus one detail row keyed by the general row's generated id; both insert
 * paths build the detail row through insertUpdateApply. insertUserCertUpdateApply checks the
 * signing serial number, takes the DN and template from the request or falls back to the existing
 * user certificate, picks the start status, and writes history records. updateUserCertUpdateApply
 * edits only applications in status 2, rewriting the detail row before the general row. Offline
 * calls in both paths must first pass setCurrentAdmin.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.cert.DnUtil;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.UpdateApplyDao;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.CertApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.UpdateApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.DecryptUserInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.UpdateApplyVO;
import com.ralvalor.pki.ra.service.manager.login.bean.CurrentAdminInfo;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.bouncycastle.asn1.x500.X500Name;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 证书更新申请：申请信息存于 cert_apply（申请类型2）与 apply_update
 */
@Service
public class UpdateApplyServiceImpl implements UpdateApplyService {

    /**
     * Shared by the creation time and the old certificate's validity dates; a new SimpleDateFormat
     * is built per call because that class is not thread-safe.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    CertApplyDao certApplyDao;

    @Autowired
    UpdateApplyDao updateApplyDao;

    @Autowired
    UserCertDao userCertDao;

    @Autowired
    CertApplyService certApplyService;

    @Autowired
    CertApplyHelperService certApplyHelperService;

    @Autowired
    CertTempCache certTempCache;

    @Autowired
    RaSdkCache raSdkCache;

    @Override
    public Result getUpdateApplyInfo(String applyNo) {
        UpdateApplyDTO updateApplyDTO = null;
        // A missing row can surface as EmptyResultDataAccessException; catching it lets the null
        // check below return GET_UPDATE_APPLY_INFO_IS_EMPTY instead of throwing.
        try {
            updateApplyDTO = updateApplyDao.getUpdateApplyInfoByApplyNo(applyNo);
        } catch (EmptyResultDataAccessException e) {
            logger.info("getUpdateApplyInfo.applyNo:{} 查询更新证书申请实体为空", applyNo);
        }
        if (null == updateApplyDTO) {
            return Result.failure(ErrorEnum.GET_UPDATE_APPLY_INFO_IS_EMPTY);
        }
        UpdateApplyVO updateApplyVO = new UpdateApplyVO();
        BeanUtils.copyProperties(updateApplyDTO, updateApplyVO);
        // Boolean.TRUE.equals maps a null flag to false.
        updateApplyVO.setUpdateKey(Boolean.TRUE.equals(updateApplyDTO.getUpdateKey()));
        // If decryption throws, the view falls back to the stored value as it is.
        try {
            updateApplyVO.setLicenseNumber(DecryptUserInfo.getDecryptString(updateApplyDTO.getLicenseNumber()));
        } catch (Exception e) {
            updateApplyVO.setLicenseNumber(updateApplyDTO.getLicenseNumber());
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN);
        updateApplyVO.setGmtCreate(format.format(updateApplyDTO.getGmtCreate()));
        // Looked up by the signing serial number; when no certificate is found, the old DN,
        // validity dates and remaining days stay unset.
        UserCertDO oldCert = userCertDao.getUserCertBaseInfo(updateApplyDTO.getSignSn());
        if (null != oldCert) {
            updateApplyVO.setOldCertDn(oldCert.getCertDn());
            updateApplyVO.setOldNotBefore(format.format(oldCert.getEffectiveTime()));
            updateApplyVO.setOldNotAfter(format.format(oldCert.getFailureTime()));
            // Whole days left, truncated toward zero by integer division. For example, 36 hours
            // left is 129,600,000 / 86,400,000 = 1, and 12 hours past expiry also gives 0. The
            // divisor 86,400,000 fits in an int.
            updateApplyVO.setLeftValidity((int) ((oldCert.getFailureTime().getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)));
        }
        return Result.success(updateApplyVO);
    }

    /**
     * 存储更新申请，返回申请id：中间件、TBox（needProxySign 为 false）与自动审核类模板的申请处于待签发状态（3），
     * 接入实体在须审核的模板上的申请处于待审核状态（1）
     */
    @Override
    public Result insertCertUpdateApply(UpdateApplyDTO updateApplyDTO, UserCertDO userCert, CertTempDO certTemp, boolean needProxySign) {
        // Unlike insertUserCertUpdateApply, this path uses the caller's applyNo, runs no pre-check
        // and writes no history records. certTemp must be non-null because getId is always called.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        CertApplyDO certApplyDO = new CertApplyDO();
        certApplyDO.setApplyNo(updateApplyDTO.getApplyNo());
        certApplyDO.setUserId(updateApplyDTO.getUserId());
        certApplyDO.setApplyType(2);
        certApplyDO.setCertDn(updateApplyDTO.getCertDn());
        // Status 3 when needProxySign is false, or when it is true and the check strategy is 1;
        // otherwise 1. For example, needProxySign true with strategy 0 gives 1. The short circuit
        // skips getCheckStrategy when needProxySign is false.
        certApplyDO.setApplyStatus((!needProxySign || 1 == certTemp.getCheckStrategy()) ? 3 : 1);
        certApplyDO.setTempId(certTemp.getId());
        certApplyDO.setGmtCreate(now);
        certApplyDO.setGmtUpdate(now);
        // The returned row's id becomes the detail row's applyId; a null return is reported as an
        // insert failure.
        CertApplyDO addCertApply = certApplyDao.insertCertApply(certApplyDO);
        if (null == addCertApply) {
            return Result.failure(ErrorEnum.INSERT_CERT_APPLY_INFO_FAIL);
        }
        // insertUpdateApply throws a RuntimeException on failure rather than returning a failure
        // Result.
        insertUpdateApply(addCertApply.getId(), updateApplyDTO, userCert, now);
        return Result.success(addCertApply.getId());
    }

    /**
     * 发起证书更新申请，返回申请编号
     */
    @Override
    @Transactional
    public Result insertUserCertUpdateApply(String systemFlag, UpdateApplyDTO updateApplyDTO, boolean isOnline, boolean isNormal) {
        // A failed pre-check for this serial number and apply type 2 is returned to the caller
        // unchanged.
        Result check = certApplyHelperService.checkBeforeSaveApplyRecord(updateApplyDTO.getSignSn(), 2);
        if (!check.isSuccess()) {
            return check;
        }
        // The existing certificate supplies the user id and the defaults for DN, template,
        // algorithm, key length and validity.
        UserCertDO userCert = userCertDao.getUserCertBaseInfo(updateApplyDTO.getSignSn());
        CertApplyDO certApplyDO = new CertApplyDO();
        // Offline requests need a logged-in role-3 operator; the admin id and DN are written onto
        // certApplyDO here, before the other fields.
        if (!isOnline) {
            Result adminResult = setCurrentAdmin(certApplyDO);
            if (!adminResult.isSuccess()) {
                return adminResult;
            }
        }
        X500Name certDn;
        try {
            // Uses the request DN, or the old certificate's DN when absent, normalised to an RFC
            // 4519 X500Name; any parse error maps to CERT_APPLY_DN_IS_ERROR.
            certDn = DnUtil.getRFC4519X500Name(null == updateApplyDTO.getCertDn() ? userCert.getCertDn() : updateApplyDTO.getCertDn());
        } catch (Exception e) {
            return Result.failure(ErrorEnum.CERT_APPLY_DN_IS_ERROR);
        }
        CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(null == updateApplyDTO.getTempNo() ? userCert.getTempNo() : updateApplyDTO.getTempNo());
        if (null == certTempInfo) {
            return Result.failure(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
        }
        // The template is accepted only when tempStatus is 2 and tempBound is 1.
        if (!(certTempInfo.getTempStatus() == 2 && certTempInfo.getTempBound() == 1)) {
            return Result.failure(ErrorEnum.CERT_TEMP_STATUS_IS_NOT_NORMAL);
        }
        String applyNo = raSdkCache.getIncApplyNo();
        // Status 3 when the template's check strategy is 1, or for an online request that is not
        // normal; otherwise 1. For example, strategy 0 offline gives 1, and strategy 0 online with
        // isNormal false gives 3.
        int applyStatus = (1 == certTempInfo.getCheckStrategy() || (isOnline && !isNormal)) ? 3 : 1;
        Timestamp now = new Timestamp(System.currentTimeMillis());
        certApplyDO.setApplyNo(applyNo);
        certApplyDO.setUserId(userCert.getUserId());
        certApplyDO.setApplyType(2);
        certApplyDO.setCertDn(certDn.toString());
        certApplyDO.setApplyStatus(applyStatus);
        certApplyDO.setTempId(certTempInfo.getId());
        certApplyDO.setGmtCreate(now);
        certApplyDO.setGmtUpdate(now);
        CertApplyDO addCertApply = certApplyDao.insertCertApply(certApplyDO);
        if (null == addCertApply) {
            return Result.failure(ErrorEnum.INSERT_CERT_APPLY_INFO_FAIL);
        }
        insertUpdateApply(addCertApply.getId(), updateApplyDTO, userCert, now);

        // A submission history record is always written; the auto-approval record follows only
        // when the application starts in status 3.
        certApplyService.insertCertApplyRecord(2, 1, applyNo, systemFlag, 1, updateApplyDTO.getApplyReason(), 1, false, isOnline);
        if (3 == applyStatus) {
            certApplyService.insertCertApplyRecord(2, 3, applyNo, systemFlag, 3, "自动审核类模板-审核成功", 4, true, isOnline);
        }
        Result result = Result.success(applyNo);
        // Appended to the operation log, which is why it starts with a comma.
        result.setLogContent("，证书主体=" + certDn + "，申请编号=" + applyNo + "，用户ID=" + userCert.getUserId());
        return result;
    }

    /**
     * 修改审核未通过的更新申请并重新提交
     */
    @Override
    @Transactional
    public Result updateUserCertUpdateApply(String systemFlag, String applyNo, UpdateApplyDTO updateApplyDTO, boolean isOnline) {
        // Only the role check matters here; the admin fields go to a throwaway object and are not
        // stored on the application.
        if (!isOnline) {
            Result adminResult = setCurrentAdmin(new CertApplyDO());
            if (!adminResult.isSuccess()) {
                return adminResult;
            }
        }
        CertApplyDO certApplyDO = certApplyDao.getCertApplyInfo(applyNo);
        if (null == certApplyDO) {
            return Result.failure(ErrorEnum.GET_CERT_APPLY_INFO_IS_EMPTY);
        }
        // Only applications in status 2 can be edited and resubmitted.
        if (certApplyDO.getApplyStatus() != 2) {
            return Result.failure(ErrorEnum.APPLY_STATUS_CANNOT_UPDATE_INFO);
        }
        UpdateApplyDO updateApplyDO = updateApplyDao.getUpdateApplyInfoByApplyId(certApplyDO.getId());
        if (null == updateApplyDO) {
            return Result.failure(ErrorEnum.GET_UPDATE_APPLY_INFO_IS_EMPTY);
        }
        // Validity and reason are overwritten even when the request leaves them null, whereas
        // tempParas keeps its stored value when the request's is null.
        updateApplyDO.setCertValidity(updateApplyDTO.getCertValidity());
        updateApplyDO.setApplyReason(updateApplyDTO.getApplyReason());
        updateApplyDO.setIsUpdateKey(Boolean.TRUE.equals(updateApplyDTO.getUpdateKey()) ? 1 : 0);
        updateApplyDO.setIsUpdateValidity(Boolean.TRUE.equals(updateApplyDTO.getUpdateValidity()) ? 1 : 0);
        if (null != updateApplyDTO.getTempParas()) {
            updateApplyDO.setTempParas(updateApplyDTO.getTempParas());
        }
        updateApplyDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
        // Zero rows updated counts as failure; nothing else has been written yet at this point.
        if (updateApplyDao.updateUpdateApply(updateApplyDO) <= 0) {
            return Result.failure(ErrorEnum.UPDATE_UPDATE_CERT_APPLY_INFO_FAIL);
        }
        CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempId(certApplyDO.getTempId());
        if (null == certTempInfo) {
            // The detail row is already updated, and returning a failure Result does not roll back
            // a Spring transaction, so rollback is marked explicitly.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return Result.failure(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
        }
        String certDn;
        try {
            // Uses the request DN, or the DN already stored on the application when absent.
            certDn = DnUtil.getRFC4519X500Name(null == updateApplyDTO.getCertDn() ? certApplyDO.getCertDn() : updateApplyDTO.getCertDn()).toString();
        } catch (Exception e) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return Result.failure(ErrorEnum.CERT_DN_IS_NOT_FORMAT);
        }
        certApplyService.insertCertApplyRecord(2, 2, applyNo, systemFlag, 1, updateApplyDTO.getApplyReason(), 2, false, isOnline);
        // Resubmission resets to status 1 unless the template auto-approves (strategy 1 gives 3);
        // unlike insertion, isOnline plays no part here.
        int applyStatus = 1;
        if (1 == certTempInfo.getCheckStrategy()) {
            applyStatus = 3;
            certApplyService.insertCertApplyRecord(2, 3, applyNo, systemFlag, 3, "自动审核类模板-审核成功", 4, true, isOnline);
        }
        Result updateResult = certApplyService.updateCertApplyInfo(certDn, applyNo, applyStatus, certTempInfo.getId());
        if (!updateResult.isSuccess()) {
            // Throwing an unchecked exception makes @Transactional roll back the detail row and
            // the history records written above.
            throw new RuntimeException("更新申请信息失败:" + applyNo);
        }
        return Result.success(applyNo);
    }

    /**
     * Builds the detail row. Algorithm, key length and validity come from the request or fall back
     * to the old certificate, while the sign serial number, the encryption serial number and the
     * old validity dates always come from the existing certificate.
     */
    private void insertUpdateApply(long applyId, UpdateApplyDTO updateApplyDTO, UserCertDO userCert, Timestamp now) {
        UpdateApplyDO updateApplyDO = new UpdateApplyDO();
        updateApplyDO.setApplyId(applyId);
        updateApplyDO.setSignSn(userCert.getCertSn());
        // The encryption serial number is resolved from the signing serial number of the
        // certificate being updated.
        updateApplyDO.setEncSn(userCertDao.getEncSnBySignSn(userCert.getCertSn()));
        updateApplyDO.setSignAlg(null == updateApplyDTO.getSignAlg() ? userCert.getSignAlg() : updateApplyDTO.getSignAlg());
        updateApplyDO.setPrivateKeyLength(null == updateApplyDTO.getPrivateKeyLength() ? userCert.getPrivateKeyLength() : updateApplyDTO.getPrivateKeyLength());
        updateApplyDO.setCertValidity(null == updateApplyDTO.getCertValidity() ? userCert.getCertValidity() : updateApplyDTO.getCertValidity());
        updateApplyDO.setEffectiveTime(userCert.getEffectiveTime());
        updateApplyDO.setFailureTime(userCert.getFailureTime());
        updateApplyDO.setIsUpdateKey(Boolean.TRUE.equals(updateApplyDTO.getUpdateKey()) ? 1 : 0);
        updateApplyDO.setIsUpdateValidity(Boolean.TRUE.equals(updateApplyDTO.getUpdateValidity()) ? 1 : 0);
        updateApplyDO.setTempParas(updateApplyDTO.getTempParas());
        updateApplyDO.setApplyReason(updateApplyDTO.getApplyReason());
        updateApplyDO.setGmtCreate(now);
        updateApplyDO.setGmtUpdate(now);
        // Throwing here lets a surrounding transaction roll back the general apply row inserted
        // just before.
        if (null == updateApplyDao.insertUpdateApply(updateApplyDO)) {
            throw new RuntimeException("添加更新申请基本信息失败");
        }
    }

    /**
     * 离线申请须由已登录的录入员（角色3）发起
     */
    private Result setCurrentAdmin(CertApplyDO certApplyDO) {
        // The current user must be present and is cast to CurrentAdminInfo; its role list must
        // contain 3.
        Operator operator = OperatorUtil.getOperator();
        if (null == operator || null == operator.getCurrUser()) {
            return Result.failure(ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN);
        }
        CurrentAdminInfo currentAdminInfo = (CurrentAdminInfo) operator.getCurrUser();
        if (!currentAdminInfo.getRoleList().contains(3)) {
            return Result.failure(ErrorEnum.CURRENT_ADMIN_ROLE_IS_ERROR);
        }
        certApplyDO.setAdminId(currentAdminInfo.getId());
        certApplyDO.setAdminCertDn(currentAdminInfo.getCertDn());
        return Result.success();
    }
}
