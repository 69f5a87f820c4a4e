/*
 * Handles key-recovery applications: it reads one stored application for display and records new
 * ones. getRecoveryApplyInfo loads a DTO by apply number, copies it into a view object, tries to
 * decrypt the license number and formats the creation time. insertUserCertRecoveryApply checks the
 * operator (offline only), the RA and CA certificates, the user and the signing certificate. It
 * then inserts a general apply row of type 4, then a recovery row linked to it by id, then process
 * records through CertApplyService. The insert runs in one Spring transaction, so the exception
 * thrown when the second insert fails rolls back the first.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.DnUtil;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.CertTempDao;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.manager.dao.RecoveryApplyDao;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.CertApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.RaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.RecoveryApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.RecoveryApplyDTO;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.DecryptUserInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.RecoveryApplyVO;
import com.ralvalor.pki.ra.service.manager.login.bean.CurrentAdminInfo;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;

import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RecoveryApplyServiceImpl implements RecoveryApplyService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    RecoveryApplyDao recoveryApplyDao;

    @Autowired
    CaCertDao caCertDao;

    @Autowired
    RaCertDao raCertDao;

    @Autowired
    UserCertDao userCertDao;

    @Autowired
    BaseUserDao baseUserDao;

    @Autowired
    CertTempDao certTempDao;

    /**
     * Writes the process records after both inserts succeed.
     */
    @Autowired
    CertApplyService certApplyService;

    @Autowired
    CertApplyDao certApplyDao;

    @Autowired
    RaSdkCache raSdkCache;

    @Autowired
    CertTempCache certTempCache;

    /**
     * Builds the display view of one recovery application. The DAO may report a missing row either
     * by throwing or by returning null, and both cases give GET_RECOVERY_APPLY_INFO_IS_EMPTY.
     */
    @Override
    public Result getRecoveryApplyInfo(String applyNo) {
        Result result = new Result();
        RecoveryApplyVO recoveryApplyVO = new RecoveryApplyVO();
        RecoveryApplyDTO recoveryApplyDTO = null;
        // EmptyResultDataAccessException is only logged here, so the null check below returns the
        // error.
        try {
            recoveryApplyDTO = recoveryApplyDao.getRecoveryApplyInfoByApplyNo(applyNo);
        } catch (EmptyResultDataAccessException e) {
            logger.info("getIssueApplyInfoByApplyNo.applyNo:" + applyNo + " 查询恢复证书申请实体为空");
        }
        if (recoveryApplyDTO == null) {
            logger.info("获取恢复证书申请基本信息为空");
            result.setError(ErrorEnum.GET_RECOVERY_APPLY_INFO_IS_EMPTY);
            return result;
        }
        //对象属性拷贝
        BeanUtils.copyProperties(recoveryApplyDTO, recoveryApplyVO);

        //解密执照号码
        String decryptLicenseNumber;
        // If decryption fails for any reason, the stored value is shown as is, so an undecryptable
        // value does not abort the lookup.
        try {
            decryptLicenseNumber = DecryptUserInfo.getDecryptString(recoveryApplyVO.getLicenseNumber());
        } catch (Exception e) {
            decryptLicenseNumber = recoveryApplyVO.getLicenseNumber();
        }
        recoveryApplyVO.setLicenseNumber(decryptLicenseNumber);


        Timestamp gmtCreate = recoveryApplyDTO.getGmtCreate();
        // A new formatter is built on each call, so this singleton shares no SimpleDateFormat
        // state, which is not thread-safe, between threads.
        recoveryApplyVO.setGmtCreate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(gmtCreate));


        result.setInfo(recoveryApplyVO);
        return result;
    }

    /**
     * Every check before the first insert returns an error Result without throwing, so nothing has
     * been written at those points. On success the result info holds the new apply number.
     */
    @Override
    @Transactional
    public Result insertUserCertRecoveryApply(String systemFlag, RecoveryApplyDTO recoveryApplyDTO, boolean isOnlineRecovery) {
        Result result = new Result();
        CertApplyDO certApplyDO = new CertApplyDO();
        // Offline applications need a logged-in operator holding role 3. Online recoveries skip
        // this check and leave the admin id and admin DN unset.
        if (!isOnlineRecovery) {
            //获取当前登录管理员信息
            Operator operator = OperatorUtil.getOperator();
            CurrentAdminInfo currentAdminInfo = new CurrentAdminInfo();
            if (operator == null || operator.getCurrUser() == null) {
                result.setError(ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN);
                return result;
            }
            currentAdminInfo = (CurrentAdminInfo) operator.getCurrUser();
            List<Integer> roleList = currentAdminInfo.getRoleList();
            if (!roleList.contains(3)) {
                result.setError(ErrorEnum.CURRENT_ADMIN_ROLE_IS_ERROR);
                return result;
            }
            //获取管理员ID
            long adminId = currentAdminInfo.getId();
            //获取管理员证书dn
            String adminCertDn = currentAdminInfo.getCertDn();
            certApplyDO.setAdminId(adminId);
            certApplyDO.setAdminCertDn(adminCertDn);
        }

        // The RA and CA subject DNs are only checked for presence and are not used further here,
        // so a missing or unreadable RA or CA certificate blocks the application.
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            result.setError(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
            return result;
        }

        String caServiceDnName = getCAServiceDnName();
        if (StringUtils.isBlank(caServiceDnName)) {
            result.setError(ErrorEnum.GET_CA_SERVICE_DN_NAME_ERROR);
            return result;
        }


        //查询用户基本信息
        BaseUserDO baseUserDO = null;
        // A lookup exception and a missing user are reported as different errors.
        try {
            baseUserDO = baseUserDao.getBaseUserInfo(recoveryApplyDTO.getUserId());
        } catch (Exception e) {
            logger.error("获取用户表信息异常", e);
            result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EXCEPTION);
            return result;
        }
        if (baseUserDO == null) {
            logger.info("获取用户表信息为空");
            result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
            return result;
        }
        // Status 1 marks a disabled user, who may not apply for key recovery.
        if (baseUserDO.getStatus() == 1) {
            logger.info("已停用用户不支持密钥恢复申请");
            result.setError(ErrorEnum.RECOVERY_APPLY_USER_STATUS_IS_STOP);
            return result;
        }
        result.setLogContent("，用户ID=" + baseUserDO.getId());
        //查询用户证书表基本信息
        UserCertDO userCertBaseInfo = userCertDao.getUserCertBaseInfo(recoveryApplyDTO.getSignSn());
        if (userCertBaseInfo == null) {
            logger.info("获取用户证书信息为空");
            result.setError(ErrorEnum.GET_USER_CERT_INFO_IS_EMPTY);
            return result;
        }


        //用户签名证书未过期（过期不能申请加密证书恢复）
        long time = userCertBaseInfo.getFailureTime().getTime() - System.currentTimeMillis();
        // The certificate needs status 1 and a failure time not earlier than now. For example, a
        // failure time 1000 ms ahead gives time = 1000 and passes, while status 2, or time = -1,
        // is rejected.
        if (!(1 == userCertBaseInfo.getCertStatus() && time >= 0)) {
            logger.info("用户证书不是正常状态");
            result.setError(ErrorEnum.USER_CERT_IS_NOT_NORMAL_STATUS);
            return result;
        }

        //获取申请订单编号
        String applyDO = raSdkCache.getIncApplyNo();
        certApplyDO.setApplyNo(applyDO);
        certApplyDO.setUserId(recoveryApplyDTO.getUserId());
        // Apply type 4 marks a recovery and matches the type passed to insertCertApplyRecord
        // below.
        certApplyDO.setApplyType(4);

        //获取证书DN
        try {
            // The stored certificate DN is rewritten in RFC 4519 X500Name form. A DN that cannot
            // be parsed stops the application before any insert.
            certApplyDO.setCertDn(DnUtil.getRFC4519X500Name(userCertBaseInfo.getCertDn()).toString());
        } catch (NamingException e) {
            result.setError(ErrorEnum.CERT_APPLY_DN_IS_ERROR);
            return result;
        }
        //设置订单号
        result.setInfo(certApplyDO.getApplyNo());
        result.setLogContent("，申请编号=" + certApplyDO.getApplyNo());
        long current = System.currentTimeMillis();
        certApplyDO.setGmtCreate(new Timestamp(current));
        certApplyDO.setGmtUpdate(new Timestamp(current));
        //查询模板信息
        CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(recoveryApplyDTO.getTempNo());
        if (certTempInfo == null) {//模板信息非法
            logger.info("证书发起恢复时，获取证书模板信息为空");
            result.setError(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
            return result;
        }
        logger.info("证书发起恢复时，对应模板编号为{},审核策略为【{}】", certTempInfo.getTempNo(), certTempInfo.getCheckStrategy() == 1 ? "自动" : "手动");
        // Checking strategy 1 (automatic) starts the application at status 3. Any other strategy
        // starts it at status 1; for example, strategy 2 gives status 1.
        int applyStatus = 1;
        if (1 == certTempInfo.getCheckStrategy()) {
            applyStatus = 3;
        }
        certApplyDO.setApplyStatus(applyStatus);
        certApplyDO.setTempId(certTempInfo.getId());

        // The general apply row goes in first because the recovery row needs its generated id as
        // applyId.
        CertApplyDO addCertApply = certApplyDao.insertCertApply(certApplyDO);
        if (addCertApply == null) {
            logger.info("添加证书申请基本信息失败");
            result.setError(ErrorEnum.INSERT_CERT_APPLY_INFO_FAIL);
            return result;
        }

        //插入恢复申请表
        RecoveryApplyDO recoveryApplyDO = new RecoveryApplyDO();
        // privateKeyLength is skipped: the request carries none and a null cannot go into the
        // int property. It is set from the user certificate below.
        BeanUtils.copyProperties(recoveryApplyDTO, recoveryApplyDO, "privateKeyLength");
        recoveryApplyDO.setApplyId(addCertApply.getId());
        recoveryApplyDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
        recoveryApplyDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
        // Signature algorithm, validity and key length are taken from the existing user
        // certificate, not from the request, so the recovery row mirrors the certificate being
        // recovered.
        recoveryApplyDO.setSignAlg(userCertBaseInfo.getSignAlg());
        recoveryApplyDO.setCertValidity(userCertBaseInfo.getCertValidity());
        recoveryApplyDO.setPrivateKeyLength(userCertBaseInfo.getPrivateKeyLength());
        RecoveryApplyDO addRecoveryApply = recoveryApplyDao.insertRecoveryApply(recoveryApplyDO);
        // Throwing here rolls back the apply row inserted above. Because of the throw, the error
        // set on result never reaches the caller.
        if (addRecoveryApply == null) {
            logger.info("添加恢复申请基本信息失败");
            result.setError(ErrorEnum.INSERT_RECOVERY_CERT_APPLY_INFO_FAIL);
            throw new RuntimeException();
        }

        //申请受理--待审核
        certApplyService.insertCertApplyRecord(4, 1, addCertApply.getApplyNo(), systemFlag, 1, recoveryApplyDTO.getApplyReason(), 1, false, isOnlineRecovery);

        // Automatic-review templates get a second record marking review success, which matches the
        // status 3 set earlier.
        if (1 == certTempInfo.getCheckStrategy()) {//若为自动审核类模板则数据+1，证书发起恢复时-审核成功
            certApplyService.insertCertApplyRecord(4, 3, addCertApply.getApplyNo(), systemFlag, 3, "自动审核类模板-审核成功", 4, true, isOnlineRecovery);
        }

        return result;
    }

    /**
     * Reads the newest RA certificate row and returns its X.509 subject. A DAO exception or a
     * missing row gives null, which the caller turns into GET_RA_SERVICE_DN_NAME_ERROR.
     */
    private String getRAServiceDnName() {
        RaCertDO newRaCertInfo = null;
        try {
            newRaCertInfo = raCertDao.getNewRaCertInfo();
        } catch (Exception e) {
            logger.error("获取RA服务器证书异常{}", e);
            return null;
        }
        if (newRaCertInfo == null) {
            return null;
        }
        String certInfo = newRaCertInfo.getCertInfo();
        X509Certificate certFromStr = CertUtils.getCertFromStr(certInfo);
        String raServiceDnName = CertUtils.getSubjectByX509Cert(certFromStr);
        return raServiceDnName;
    }

    /**
     * Works like getRAServiceDnName but reads the newest CA certificate. A null result makes the
     * caller return GET_CA_SERVICE_DN_NAME_ERROR.
     */
    private String getCAServiceDnName() {
        CaCertDO newCaCertInfo = null;
        try {
            newCaCertInfo = caCertDao.getNewCaCertInfo();
        } catch (Exception e) {
            logger.error("获取CA服务器证书异常{}", e);
            return null;
        }
        if (newCaCertInfo == null) {
            return null;
        }
        String certInfo = newCaCertInfo.getCertInfo();
        X509Certificate certFromStr = CertUtils.getCertFromStr(certInfo);
        String caServiceDnName = CertUtils.getSubjectByX509Cert(certFromStr);
        return caServiceDnName;
    }
}
