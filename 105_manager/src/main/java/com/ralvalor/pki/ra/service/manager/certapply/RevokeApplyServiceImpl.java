/*
 * Creates, reads and edits certificate revocation applications. When an application is inserted,
 * the service resolves the RA and CA subject DNs from the newest stored server certificates. It
 * checks that the target certificate is revocable and works out who applies: an owning user when
 * online, or an administrator with role 3 when offline. It then writes step records through
 * certApplyService and, when review is automatic, sends the revocation through
 * certLifeCycleManager. Finally it stores a CertApplyDO row and a RevokeApplyDO row linked by the
 * apply id. Editing is allowed only for applications in status 2 and repeats the review and
 * revocation path. Both write methods are transactional, and failures after a successful
 * revocation throw RuntimeException so all rows written in the call roll back.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.ApplyRecordDao;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.CertTempDao;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.manager.dao.RevokeApplyDao;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.CertApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.RaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.RevokeApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.RevokeApplyDTO;
import com.ralvalor.pki.ra.manager.sdk.cmp.CertLifeCycleManager;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.DecryptUserInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.RevokeApplyVO;
import com.ralvalor.pki.ra.service.manager.login.bean.CurrentAdminInfo;
import com.ralvalor.pki.ra.service.manager.system.CaService;
import com.ralvalor.pki.ra.service.manager.system.RaServer;
import com.ralvalor.pki.ra.service.manager.usercert.UserCertService;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;

import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Spring singleton whose dependencies are all field-injected; apart from the logger it holds no
 * per-call state, so concurrent requests share only the DAOs, caches and services below.
 */
@Service
public class RevokeApplyServiceImpl implements RevokeApplyService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    RaServer raServer;

    @Autowired
    CaService caService;

    @Autowired
    CertApplyDao certApplyDao;

    @Autowired
    RevokeApplyDao revokeApplyDao;

    @Autowired
    CertTempDao certTempDao;

    @Autowired
    ApplyRecordDao applyRecordDao;

    @Autowired
    CertApplyService certApplyService;

    @Autowired
    UserCertService userCertService;

    @Autowired
    CertLifeCycleManager certLifeCycleManager;

    @Autowired
    UserCertDao userCertDao;

    @Autowired
    CaCertDao caCertDao;

    @Autowired
    RaCertDao raCertDao;

    @Autowired
    BaseUserDao baseUserDao;

    /**
     * Source of the incrementing apply numbers used for new applications.
     */
    @Autowired
    RaSdkCache raSdkCache;

    /**
     * Looks up templates by template number; a template's checkStrategy of 1 selects automatic
     * review in both write methods.
     */
    @Autowired
    CertTempCache certTempCache;


    /**
     * 获取撤销证书申请基本信息
     */
    @Override
    public Result getRevokeApplyInfo(String applyNo) {
        Result result = new Result();

        RevokeApplyVO revokeApplyVO = new RevokeApplyVO();

        // 查询实体
        RevokeApplyDTO revokeApplyInfoByApplyNo = null;
        // The DAO may throw EmptyResultDataAccessException when no row matches; catching it makes
        // that case behave the same as a null result, so both lead to
        // GET_REVOKE_APPLY_INFO_IS_EMPTY.
        try {
            revokeApplyInfoByApplyNo = revokeApplyDao.getRevokeApplyInfoByApplyNo(applyNo);
        } catch (EmptyResultDataAccessException e) {
            logger.info("getRevokeApplyInfo.applyNo:" + applyNo + " 查询撤销证书申请实体为空");
        }
        if (null == revokeApplyInfoByApplyNo) {
            logger.info("获取撤销证书申请详细信息为空");
            result.setError(ErrorEnum.GET_REVOKE_APPLY_INFO_IS_EMPTY);
            return result;
        }

        // Copies same-named properties into the view object; the creation time is set separately
        // below as a formatted string rather than relying on this copy.
        BeanUtils.copyProperties(revokeApplyInfoByApplyNo, revokeApplyVO);

        //licenseNumber解密
        String decryptLicenseNumber = null;

        try {
            // Any exception from decryption leaves the stored value unchanged, so the view still
            // shows a device number instead of failing the whole lookup.
            decryptLicenseNumber = DecryptUserInfo.getDecryptString(revokeApplyVO.getLicenseNumber());
        } catch (Exception e){
            decryptLicenseNumber = revokeApplyVO.getLicenseNumber();
        }
        revokeApplyVO.setLicenseNumber(decryptLicenseNumber);


        //  时间转换
        Timestamp gmtCreate = revokeApplyInfoByApplyNo.getGmtCreate();
        // A new SimpleDateFormat is built on each call because instances of that class are not
        // thread-safe and this bean is shared; the pattern gives a 24-hour year-month-day
        // hour:minute:second string.
        revokeApplyVO.setGmtCreate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(gmtCreate));

        result.setInfo(revokeApplyVO);

        return result;
    }

    /**
     * 插入证书撤销申请
     *
     * @param systemFlag       系统标识
     * @param revokeApplyDTO   撤销申请基本信息
     * @param isOnlineRevoke   是否是在线撤销
     * @param isNormal         设备可用/不可用
     * @return Result.info = applyNo 撤销申请编号
     */
    @Override
    @Transactional
    public Result insertUserCertRevokeApply(String systemFlag, RevokeApplyDTO revokeApplyDTO, boolean isOnlineRevoke, boolean isNormal) {

        Result result = new Result();

        // ---------------- 获取证书发起撤销所需要的信息-----------------------------------
        // 获取RA服务器证书 dn
        String raServiceDnName = getRAServiceDnName();
        // Both server DNs are resolved before anything is read or written, so a missing or
        // unreadable RA or CA certificate stops the request with no side effects.
        if (StringUtils.isBlank(raServiceDnName)) {
            result.setError(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
            return result;
        }

        // 获取CA服务器证书 dn
        String caServiceDnName = getCAServiceDnName();
        if (StringUtils.isBlank(caServiceDnName)) {
            result.setError(ErrorEnum.GET_CA_SERVICE_DN_NAME_ERROR);
            return result;
        }

        // 鉴权证书sn
        String signSn = revokeApplyDTO.getSignSn();
        // 证书当前状态
        UserCertDO userCertDO = userCertDao.getUserCertBaseInfo(signSn);
        // The certificate is found by the signing serial number from the request; the same serial
        // is later sent for revocation and marked revoked.
        if (null == userCertDO) {
            logger.info("获取用户证书信息为空");
            result.setError(ErrorEnum.GET_USER_CERT_INFO_IS_EMPTY);
            return result;
        }
        // 当前时间与证书过期时间的差值，控制时间偏离问题
        long time = userCertDO.getFailureTime().getTime() - System.currentTimeMillis();
        // time is the failure time minus now, so a negative value means the certificate has
        // already expired. Only status 1 or 4 with time >= 0 passes. For example, status 1
        // expiring in one hour gives time ≈ 3,600,000 and passes, while status 3 is refused
        // whatever the time; this also blocks a second revocation once status 3 is set.
        if ((1 != userCertDO.getCertStatus().intValue() && 4 != userCertDO.getCertStatus().intValue()) || time < 0) {
            logger.info("用户证书不是可撤销状态");
            result.setError(ErrorEnum.USER_CERT_IS_NOT_NORMAL_STATUS);
            return result;
        }

        // Filled in step by step: user id from the online branch or the request, admin data only
        // offline, then apply number, type, times, status and template.
        CertApplyDO certApplyDO = new CertApplyDO();

        // Online revocation with an unusable device must prove ownership: the device number typed
        // by the requester must equal the decrypted number stored for the certificate's user.
        if (isOnlineRevoke && !isNormal) {
            // 根据userId查询出对应的设备编号
            String licenseNumber;
            try {
                // A failed lookup or a failed decryption both end here with
                // ONLINE_DEVICE_INFO_NOT_EXIST; no rows have been written yet, so returning is
                // enough.
                licenseNumber = baseUserDao.getLicenseNumberById(userCertDO.getUserId());
                //licenseNumber解密
                licenseNumber = DecryptUserInfo.getDecryptString(licenseNumber);

            } catch (Exception e) {
                logger.info("查询证书对应的设备编号为空", e);
                result.setError(ErrorEnum.ONLINE_DEVICE_INFO_NOT_EXIST);
                return result;
            }
            // 判断在线页面输入的设备编号 和 对应签名证书的设备编号是否一致
            if (!licenseNumber.equals(revokeApplyDTO.getLicenseNumber())) {
                // The comparison uses equals, so it is exact and case-sensitive against the
                // decrypted stored value.
                logger.info("设备编号和sn对应证书不匹配");
                result.setError(ErrorEnum.ONLINE_DEVICE_NO_GET_CERT_ERROR);
                return result;
            }
            // 在线申请 将申请人id为签名证书关联的用户Id
            certApplyDO.setUserId(userCertDO.getUserId());
        }

        //在线申请不需要此信息
        if (!isOnlineRevoke) {
            // 离线申请获取当前登录管理员id
            Operator operator = OperatorUtil.getOperator();
            // Offline requests come from the admin console and need a logged-in operator whose
            // current user is a CurrentAdminInfo.
            if (null == operator || null == operator.getCurrUser()) {
                result.setError(ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN);
                return result;
            }

            CurrentAdminInfo currentAdminInfo = (CurrentAdminInfo) operator.getCurrUser();
            List<Integer> roleList = currentAdminInfo.getRoleList();
            // Only administrators whose role list contains 3 may file offline revocations.
            if (!roleList.contains(3)) {
                result.setError(ErrorEnum.CURRENT_ADMIN_ROLE_IS_ERROR);
                return result;
            }
            // 管理员id
            long adminId = currentAdminInfo.getId();
            String adminCertDn = currentAdminInfo.getCertDn();

            // The admin id and certificate DN are recorded only for offline requests; online rows
            // leave them unset.
            certApplyDO.setAdminId(adminId);
            certApplyDO.setAdminCertDn(adminCertDn);
        }

        // 记录申请信息，所有申请入口 都需要
        // 待撤销证书dn
        certApplyDO.setCertDn(userCertDO.getCertDn());

        // 在线申请，申请人id 为签名证书关联的用户id
        // 离线申请 由传递信息填充
        if(null == certApplyDO.getUserId()) {
        	// Online requests with a usable device and all offline requests reach this point with
        	// no user id set, so the id comes from the request.
        	certApplyDO.setUserId(revokeApplyDTO.getUserId());
        }

        // 申请编号
        String applyDO = raSdkCache.getIncApplyNo();
        // Each call takes a new number from the cache, even when a later check fails and nothing
        // is stored.
        certApplyDO.setApplyNo(applyDO);
        // 申请类型 撤销
        certApplyDO.setApplyType(3);

        // The apply number is added to the log content so the audit entry can be matched to the
        // stored application.
        result.setLogContent("，申请编号=" + certApplyDO.getApplyNo());

        // 申请时间
        certApplyDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
        certApplyDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));

        // 根据前端传递 模板编号获取模板的审核策略
        CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(revokeApplyDTO.getTempNo());
        // Nothing has been written up to here, so a missing template simply returns the error.
        if (null == certTempInfo) {
            logger.info("证书发起撤销时，获取证书模板信息为空");
            result.setError(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
            return result;
        }
        // checkStrategy 1 is logged as automatic and any other value as manual.
        logger.info("证书发起撤销时，对应模板编号为{},审核策略为【{}】", certTempInfo.getTempNo(), (certTempInfo.getCheckStrategy().intValue() == 1 ? "自动" : "手动"));

        // 第一次插入申请记录
        certApplyService.insertCertApplyRecord(3,
                1,
                certApplyDO.getApplyNo(),
                systemFlag,
                1,
                revokeApplyDTO.getApplyReason(),
                1,
                false,
                isOnlineRevoke);

        // The step-1 record has just been written. The status stays 1 when review is manual; the
        // automatic branch below changes it to 6 when the revocation call fails or 7 when it
        // succeeds. The branch runs for automatic templates and also for online requests with an
        // unusable device, whatever the template says.
        int applyStatus = 1;

        // 自动审核策略,在线申请且设备不可用时自动审核成功并发起撤销
        if (1 == certTempInfo.getCheckStrategy().intValue() || (isOnlineRevoke && !isNormal)) {

            // 插入审核记录
            certApplyService.insertCertApplyRecord(3,
                    3,
                    certApplyDO.getApplyNo(),
                    systemFlag,
                    0,
                    "自动审核类模板-审核成功",
                    4,
                    true,
                    isOnlineRevoke);

            // 发起撤销
            Result revokeResult = certLifeCycleManager.revokeUserCert(certApplyDO.getApplyNo(), raServiceDnName,
                    caServiceDnName, revokeApplyDTO.getSignSn(), revokeApplyDTO.getCertDn(),
                    revokeApplyDTO.getRevokeReason(), revokeApplyDTO.getApplyReason());
            // The revocation uses the serial and DN from the request, not from userCertDO. On
            // failure the call's error bean is copied into the result, but the method goes on to
            // store the application with status 6 and does not throw, so the records are
            // committed.
            if (!revokeResult.isSuccess()) {
                logger.info("发起证书撤销失败 errorCode:" + revokeResult.getErrorBean().getErrCode());
                result.setErrorBean(revokeResult.getErrorBean());

                // The failure is recorded as step 4 with status 6 and the error code in the reason
                // text.
                applyStatus = 6;

                // 第四步撤销，比较特殊，需要单独判断
                certApplyService.insertCertApplyRecord(3,
                        4,
                        certApplyDO.getApplyNo(),
                        systemFlag,
                        applyStatus,
                        "证书撤销失败code:" + revokeResult.getErrorBean().getErrCode(),
                        5,
                        false,
                        isOnlineRevoke);
            } else {

                // Success is recorded as step 4 with status 7 and the requester's apply reason.
                applyStatus = 7;

                // 第四步撤销，比较特殊，需要单独判断
                certApplyService.insertCertApplyRecord(3,
                        4,
                        certApplyDO.getApplyNo(),
                        systemFlag,
                        applyStatus,
                        revokeApplyDTO.getApplyReason(),
                        6,
                        false,
                        isOnlineRevoke);

                // If marking the certificate revoked fails, this throws, and the whole transaction
                // rolls back, including the records written above.
                updateCertStatusRevoked(revokeApplyDTO.getSignSn());
            }
        }

        // 申请状态
        certApplyDO.setApplyStatus(applyStatus);
        // 模板id
        certApplyDO.setTempId(certTempInfo.getId());

        // 插入申请信息
        CertApplyDO addCertApply = certApplyDao.insertCertApply(certApplyDO);

        // ------------------------- 插入撤销申请 基本信息------------------------------
        RevokeApplyDO revokeApplyDO = new RevokeApplyDO();
        // The application is stored after revocation so its status reflects the outcome; the
        // detail row links to it through the id of the row returned by insertCertApply.
        revokeApplyDO.setSignSn(revokeApplyDTO.getSignSn());
        revokeApplyDO.setEncSn(revokeApplyDTO.getEncSn());
        // 申请id
        revokeApplyDO.setApplyId(addCertApply.getId());
        revokeApplyDO.setRevokeReason(revokeApplyDTO.getRevokeReason());
        revokeApplyDO.setApplyReason(revokeApplyDTO.getApplyReason());

        // Algorithm, key length and validity are copied from the stored certificate rather than
        // from the request.
        revokeApplyDO.setSignAlg(userCertDO.getSignAlg());
        revokeApplyDO.setPrivateKeyLength(userCertDO.getPrivateKeyLength());
        revokeApplyDO.setCertValidity(userCertDO.getCertValidity());

        // A single Date gives identical creation and update times.
        Date date = new Date();
        revokeApplyDO.setGmtUpdate(new Timestamp(date.getTime()));
        revokeApplyDO.setGmtCreate(new Timestamp(date.getTime()));

        // 插入撤销证书申请 详细信息
        revokeApplyDao.insertRevokeApply(revokeApplyDO);

        // The apply number is returned as info even when the revocation failed, alongside the
        // error bean set earlier.
        result.setInfo(addCertApply.getApplyNo());
        return result;
    }

    /**
     * 修改（在线/离线）证书撤销申请
     */
    @Override
    @Transactional
    public Result updateUserCertRevokeApply(String systemFlag, String applyNo, RevokeApplyDTO revokeApplyDTO, boolean isOnlineRevoke) {

        Result result = new Result();

        // Offline edits need the same role-3 administrator as offline inserts, but no admin data
        // is written during an edit.
        if (!isOnlineRevoke) {
            // 离线申请校验当前登录管理员
            Operator operator = OperatorUtil.getOperator();
            if (null == operator || null == operator.getCurrUser()) {
                result.setError(ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN);
                return result;
            }

            CurrentAdminInfo currentAdminInfo = (CurrentAdminInfo) operator.getCurrUser();
            List<Integer> roleList = currentAdminInfo.getRoleList();
            if (!roleList.contains(3)) {
                result.setError(ErrorEnum.CURRENT_ADMIN_ROLE_IS_ERROR);
                return result;
            }
        }

        // 1. 判断申请信息是否存在，根据申请编号 查询申请信息
        CertApplyDO certApplyDO = certApplyDao.getCertApplyInfo(applyNo);
        // The application is found by its apply number; the revocation detail is then found
        // through its database id.
        if (null == certApplyDO) {
            logger.info("获取证书申请基本信息为空");
            result.setError(ErrorEnum.GET_CERT_APPLY_INFO_IS_EMPTY);
            return result;
        }

        // Only status 2 is editable, so applications in status 1, 6 or 7, for example, are
        // refused.
        int nowApplyStatus = certApplyDO.getApplyStatus();
        // 判断 申请状态
        // 审核不通过可以修改申请
        if (nowApplyStatus != 2) {
            logger.info("当前申请状态，不可修改申请信息");
            result.setError(ErrorEnum.APPLY_STATUS_CANNOT_UPDATE_INFO);
            return result;
        }

        // 获取证书状态
        UserCertDO userCertBaseInfo = userCertDao.getUserCertBaseInfo(revokeApplyDTO.getSignSn());
        if (null == userCertBaseInfo) {
            logger.info("获取用户证书信息为空");
            result.setError(ErrorEnum.GET_USER_CERT_INFO_IS_EMPTY);
            return result;
        }
        // This is the same revocable check as on insert: status 1 or 4 and not yet expired.
        long time = userCertBaseInfo.getFailureTime().getTime() - System.currentTimeMillis();
        if ((1 != userCertBaseInfo.getCertStatus().intValue() && 4 != userCertBaseInfo.getCertStatus().intValue()) || time < 0) {
            logger.info("用户证书不是可撤销状态");
            result.setError(ErrorEnum.USER_CERT_IS_NOT_NORMAL_STATUS);
            return result;
        }

        // 2. 更新撤销申请信息
        long applyId = certApplyDO.getId();

        // 修改申请信息
        RevokeApplyDO revokeApplyDO = revokeApplyDao.getRevokeApplyInfoByApplyId(applyId);
        // The detail row is looked up by the numeric apply id taken from the application row.
        if (null == revokeApplyDO) {
            logger.info("获取撤销证书申请基本信息为空");
            result.setError(ErrorEnum.GET_REVOKE_APPLY_INFO_IS_EMPTY);
            return result;
        }
        // The stored serial must match the request case-insensitively, so an edit cannot point an
        // existing application at another certificate; a mismatch reuses the not-found error.
        if (!StringUtils.equalsIgnoreCase(revokeApplyDO.getSignSn(), revokeApplyDTO.getSignSn())) {
            logger.info("撤销申请中的证书序列号与请求不一致");
            result.setError(ErrorEnum.GET_REVOKE_APPLY_INFO_IS_EMPTY);
            return result;
        }
        // 撤销理由
        revokeApplyDO.setApplyReason(revokeApplyDTO.getApplyReason());

        // Only the two reasons and the update time change; the serial numbers and certificate data
        // stay as first stored.
        revokeApplyDO.setRevokeReason(revokeApplyDTO.getRevokeReason());
        revokeApplyDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));

        // 修改申请
        int updateRevokeApplyResult = revokeApplyDao.updateRevokeApply(revokeApplyDO);
        // A result of zero rows means nothing was updated; nothing else has been written yet, so
        // returning is enough.
        if (updateRevokeApplyResult <= 0) {
            logger.info("更新撤销申请基本信息失败");
            result.setError(ErrorEnum.UPDATE_REVOKE_CERT_APPLY_INFO_FAIL);
            return result;
        }

        // 3. 更新申请表数据
        // 根据前端传递 模板编号获取模板的审核策略
        CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(revokeApplyDTO.getTempNo());
        if (null == certTempInfo) {
            logger.info("获取证书模板信息为空");
            result.setError(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
            // The detail row was already updated, so the transaction is marked rollback-only;
            // returning the error alone would let that update commit.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return result;
        }
        // 第二次修改申请信息
        certApplyService.insertCertApplyRecord(3,
                2,
                applyNo,
                systemFlag,
                1,
                revokeApplyDTO.getApplyReason(),
                2,
                false,
                isOnlineRevoke);

        // The step-2 record has just been written. Unlike insert, only the template's strategy
        // triggers automatic review here; there is no device-based case.
        int applyStatus = 1;

        // 自动审核策略，自动审核成功并发起撤销
        if (1 == certTempInfo.getCheckStrategy().intValue()) {

            // 插入审核记录
            certApplyService.insertCertApplyRecord(3,
                    3,
                    certApplyDO.getApplyNo(),
                    systemFlag,
                    0,
                    "自动审核类模板-审核成功",
                    4,
                    true,
                    isOnlineRevoke);

            // The server DNs are resolved only when a revocation is actually sent, after the
            // review record has been written.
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

            // 发起撤销
            Result revokeResult = certLifeCycleManager.revokeUserCert(applyNo, raServiceDnName, caServiceDnName, revokeApplyDTO.getSignSn(), revokeApplyDTO.getCertDn(), revokeApplyDTO.getRevokeReason(), revokeApplyDTO.getApplyReason());
            // A failed call copies its error bean into the result and stores status 6, without
            // throwing.
            if (!revokeResult.isSuccess()) {
                logger.info("发起证书撤销失败 errorCode:" + revokeResult.getErrorBean().getErrCode());
                result.setErrorBean(revokeResult.getErrorBean());

                applyStatus = 6;

                // 撤销证书失败记录
                certApplyService.insertCertApplyRecord(3,
                        4,
                        applyNo,
                        systemFlag,
                        applyStatus,
                        "证书撤销失败code:" + revokeResult.getErrorBean().getErrCode(),
                        5,
                        false,
                        isOnlineRevoke);
            } else {
                // On success, step 4 is recorded with status 7 and the certificate is then marked
                // revoked, which throws and rolls back on failure.
                applyStatus = 7;

                // 第四步撤销成功，原因为撤销理由
                certApplyService.insertCertApplyRecord(3,
                        4,
                        applyNo,
                        systemFlag,
                        applyStatus,
                        revokeApplyDTO.getApplyReason(),
                        6,
                        false,
                        isOnlineRevoke);

                updateCertStatusRevoked(revokeApplyDTO.getSignSn());
            }
        }

        // 修改证书申请信息
        Result updateCertApplyResult = certApplyService.updateCertApplyInfo(revokeApplyDTO.getCertDn(), applyNo, applyStatus, certTempInfo.getId());
        // updateCertApplyInfo writes the request's certificate DN, the final status and the
        // template id. A failure throws so everything written by this call, including a
        // certificate status change, rolls back.
        if (!updateCertApplyResult.isSuccess()) {
            logger.info("更新申请信息失败:" + JsonUtils.object2Json(updateCertApplyResult));
            throw new RuntimeException();
        }

        // No info is set on success; after a failed revocation the result carries the copied error
        // bean.
        return result;
    }

    /**
     * 获取RA服务器证书 dn
     */
    private String getRAServiceDnName() {
        // Reads the newest RA certificate, parses the stored string into an X509Certificate and
        // returns its subject DN. A DAO exception or a missing row gives null, which callers treat
        // as blank.
        RaCertDO newRaCertInfo = null;
        try {
            newRaCertInfo = raCertDao.getNewRaCertInfo();
        } catch (Exception e) {
            logger.error("获取RA服务器证书异常{}", e);
            return null;
        }
        if (null == newRaCertInfo) {
            return null;
        }

        String certInfo = newRaCertInfo.getCertInfo();
        X509Certificate certFromStr = CertUtils.getCertFromStr(certInfo);
        String raServiceDnName = CertUtils.getSubjectByX509Cert(certFromStr);
        return raServiceDnName;
    }

    /**
     * 获取CA服务器证书 dn
     */
    private String getCAServiceDnName() {
        // Works like the RA lookup above but reads the newest CA certificate instead.
        CaCertDO newCaCertInfo = null;
        try {
            newCaCertInfo = caCertDao.getNewCaCertInfo();
        } catch (Exception e) {
            logger.error("获取CA服务器证书异常{}", e);
            return null;
        }
        if (null == newCaCertInfo) {
            return null;
        }

        String certInfo = newCaCertInfo.getCertInfo();
        X509Certificate certFromStr = CertUtils.getCertFromStr(certInfo);
        String caServiceDnName = CertUtils.getSubjectByX509Cert(certFromStr);
        return caServiceDnName;
    }

    /**
     * 跟新证书用户表中 撤销成功的情况下才更新状态；失败时抛出异常以回滚
     */
    private void updateCertStatusRevoked(String signSn) {
        // Sets status 3 on the certificate with this signing serial. Because status 3 fails the
        // revocable check, later applications for the same certificate are refused. The
        // RuntimeException makes the enclosing transaction roll back.
        Result updateStatusResult = userCertService.updateUserCertStatus(3, signSn);
        if (!updateStatusResult.isSuccess()) {
            logger.info("更新证书状态错误:" + JsonUtils.object2Json(updateStatusResult));
            throw new RuntimeException();
        }
    }
}
