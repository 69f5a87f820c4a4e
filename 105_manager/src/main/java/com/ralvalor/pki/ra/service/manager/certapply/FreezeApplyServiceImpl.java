/*
 * Creates and reads records of applications to freeze or unfreeze a user certificate.
 * insertUserCertFreezeApply validates the request through the helper service, the user
 * certificate, the device (online one-key path) or the logged-in admin (offline path), and the
 * base user. It then allocates an apply number and writes operation records through
 * CertApplyService. When the template is auto-checked or the request is an online one-key apply,
 * it calls the CMP lifecycle manager straight away and updates the certificate status. It ends by
 * inserting a CertApply row and a FreezeApply row linked by the generated id. getFreezeApplyInfo
 * reads such a record back for display.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ApplyTypeEnum;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.core.util.time.DateUtils;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.FreezeApplyDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.CertApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.FreezeApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.FreezeApplyDTO;
import com.ralvalor.pki.ra.manager.sdk.cmp.CertLifeCycleManager;
import com.ralvalor.pki.ra.manager.sdk.cmp.bean.CertLifeInfo;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.DecryptUserInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.FreezeApplyVO;
import com.ralvalor.pki.ra.service.manager.login.bean.CurrentAdminInfo;
import com.ralvalor.pki.ra.service.manager.usercert.UserCertService;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FreezeApplyServiceImpl implements FreezeApplyService {
    private static final Logger log = LoggerFactory.getLogger(FreezeApplyServiceImpl.class);

    @Autowired
    private CertApplyHelperService certApplyHelperService;

    @Autowired
    private CertApplyService certApplyService;

    @Autowired
    private UserCertService userCertService;

    @Autowired
    private BaseUserDao baseUserDao;

    @Autowired
    private CertLifeCycleManager certLifeCycleManager;

    @Autowired
    private CertApplyDao certApplyDao;

    @Autowired
    private FreezeApplyDao freezeApplyDao;

    @Autowired
    private RaSdkCache raSdkCache;

    @Autowired
    CertTempCache certTempCache;

    @Override
    public Result getFreezeApplyInfo(String applyNo) {
        Result result = new Result() ;
        FreezeApplyVO freezeApplyVO = new FreezeApplyVO();
        FreezeApplyDTO freezeApplyDTO ;
        try {
            freezeApplyDTO = freezeApplyDao.getFreezeApplyInfoByApplyNo(applyNo) ;
        } catch (EmptyResultDataAccessException e) {
            log.info("getFreezeApplyInfo.applyNo:" + applyNo +" 查询冻结解冻证书申请实体为空");
            log.info("获取冻结解冻证书申请详细信息为空");
            result.setError(ErrorEnum.GET_FREEZE_UNFREEZE_APPLY_INFO_IS_EMPTY);
            return result;
        }
        BeanUtils.copyProperties(freezeApplyDTO,freezeApplyVO);
        String decryptLicenseNumber = null;
        try {
            // A license number that cannot be decrypted is shown as stored rather than failing the
            // whole lookup.
            decryptLicenseNumber = DecryptUserInfo.getDecryptString(freezeApplyVO.getLicenseNumber());
        }catch (Exception e){
            decryptLicenseNumber = freezeApplyVO.getLicenseNumber();
        }
        freezeApplyVO.setLicenseNumber(decryptLicenseNumber);
        Timestamp gmtCreate = freezeApplyDTO.getGmtCreate() ;
        freezeApplyVO.setGmtCreate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(gmtCreate));
        result.setInfo(freezeApplyVO);
        return result;
    }

    @Override
    @Transactional
    public Result insertUserCertFreezeApply(String systemFlag, FreezeApplyDTO freezeApplyDTO, boolean isOnline, boolean isNormal) {
        String signSn = freezeApplyDTO.getSignSn();
        Integer applyType = freezeApplyDTO.getApplyType();
        Result result = certApplyHelperService.checkBeforeSaveApplyRecord(signSn, applyType);
        if (!result.isSuccess()) {
            return result;
        }
        // The pre-check's info is the map of RA and CA service DN names later read by
        // convertCertLifeInfo.
        Map<String, String> dnNameMap = (Map<String, String>) result.getInfo();
        CertApplyDO certApplyDO = new CertApplyDO();
        certApplyDO.setApplyType(applyType);
        //获取用户证书基本信息
        Result userCertInfoResult = userCertService.getUserCertBaseInfo(signSn);
        if (!userCertInfoResult.isSuccess()) {
            return userCertInfoResult;
        }
        UserCertDO userCertDO = (UserCertDO) userCertInfoResult.getInfo();
        //申请在线 是否一键申请
        if (isOnline && !isNormal) {
            String licenseNumber;
            try {
                licenseNumber = baseUserDao.getLicenseNumberById(userCertDO.getUserId());
                // A null license number is turned into an EmptyResultDataAccessException so that
                // the missing-row case and the null-column case share one catch.
                if (null == licenseNumber) throw new EmptyResultDataAccessException(1);
            } catch (DataAccessException e) {
                log.info("查询证书对应的设备编号为空", e);
                result.setError(ErrorEnum.ONLINE_DEVICE_INFO_NOT_EXIST);
                return result;
            }
            //判断设备编号与证书是否匹配
            if (!licenseNumber.equals(freezeApplyDTO.getLicenseNumber())) {
                log.info("设备编号和sn对应证书不匹配");
                result.setError(ErrorEnum.ONLINE_DEVICE_NO_GET_CERT_ERROR);
                return result;
            }
            certApplyDO.setUserId(userCertDO.getUserId());
        }
        //线下申请需要设置申请系管id，在线申请无申请系管；
        if (!isOnline) {
            //判断申请系管是否存在
            Operator operator = OperatorUtil.getOperator();
            if (operator == null || operator.getCurrUser() == null) {
                result.setError(ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN);
                return result;
            }
            CurrentAdminInfo currentAdminInfo = (CurrentAdminInfo) operator.getCurrUser();
            List<Integer> roleList = currentAdminInfo.getRoleList();
            // The current admin's role list must contain role id 3, or the apply is refused.
            if (!roleList.contains(3)) {
                result.setError(ErrorEnum.CURRENT_ADMIN_ROLE_IS_ERROR);
                return result;
            }
            long adminId = currentAdminInfo.getId();
            String adminCertDn = currentAdminInfo.getCertDn();
            certApplyDO.setAdminId(adminId);
            certApplyDO.setAdminCertDn(adminCertDn);
        }
        certApplyDO.setCertDn(userCertDO.getCertDn());
        // The online one-key path has already set the user id; every other path takes it from the
        // certificate.
        if (certApplyDO.getUserId() == null) {
            certApplyDO.setUserId(userCertDO.getUserId());
        }
        BaseUserDO baseUserDO ;
        try {
            // A null user id in the request throws here and is reported as a lookup exception, as
            // is any DAO error.
            baseUserDO =baseUserDao.getBaseUserInfo(freezeApplyDTO.getUserId().longValue());
        }catch (Exception e){
            log.info("获取用户表信息异常");
            result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EXCEPTION);
            return result;
        }
        if(baseUserDO == null){
            log.info("获取用户表信息为空");
            result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
            return result;
        }
        // The log text marks apply type 6 as an unfreeze; a user with status 1 is logged as
        // stopped and may not unfreeze.
        if(freezeApplyDTO.getApplyType() == 6 && baseUserDO.getStatus() == 1){
            log.info("发起证书解冻申请的用户已停用");
            result.setError(ErrorEnum.APPLY_USER_STATUS_IS_STOP);
            return result;
        }
        //申请编号
        String applyDO = raSdkCache.getIncApplyNo();
        //补充申请信息
        certApplyDO.setApplyNo(applyDO);
        result.setLogContent("，申请编号=" + certApplyDO.getApplyNo());
        Timestamp timestamp = new Timestamp(DateUtils.getCurrentTimeMillis());
        certApplyDO.setGmtCreate(timestamp);
        certApplyDO.setGmtUpdate(timestamp);
        //插入申请类别操作记录表
        CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(freezeApplyDTO.getTempNo()) ;
        if (certTempInfo == null){
            log.info("证书发起冻结/解冻时，获取证书模板信息为空");
            result.setError(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
            return result;
        }
        // A check strategy of 1 is logged as automatic review; any other value is logged as
        // manual.
        log.info("证书发起冻结/解冻时，对应模板编号为{},审核策略为【{}】", certTempInfo.getTempNo(), certTempInfo.getCheckStrategy() == 1 ? "自动" : "手动");
        // The first operation record is written before the template or request type decides
        // whether processing happens now.
        certApplyService.insertCertApplyRecord(applyType, 1,
                certApplyDO.getApplyNo(), systemFlag, 1,
                freezeApplyDTO.getApplyReason(), 1, false, isOnline);
        // Status 1 is what gets stored for manual-review applications, which skip the block below.
        int applyStatus = 1;

        //直接进行证书冻结/解冻流程  自动审核模板，或者在线一键申请操作
        if (1 == certTempInfo.getCheckStrategy().intValue() || (isOnline && !isNormal)) {
            certApplyService.insertCertApplyRecord(applyType, 3,
                    certApplyDO.getApplyNo(), systemFlag, 0, "自动审核类模板-审核成功",
                    4, true, isOnline);
            //往cmp发送数据
            CertLifeInfo certLifeInfo = convertCertLifeInfo(freezeApplyDTO, dnNameMap, certApplyDO);
            Result freezeResult = certLifeCycleManager.freezeUserCert(certLifeInfo,applyType,freezeApplyDTO.getApplyReason());
            //失败
            if (!freezeResult.isSuccess()) {
                log.info("发起证书冻结/解冻失败 errorCode:{}", freezeResult.getErrorBean().getErrCode());
                // On CMP failure, the error bean is set but the method falls through. The
                // application rows are still inserted with the failed status, so the caller
                // receives both the error and the apply number.
                result.setErrorBean(freezeResult.getErrorBean());
                //获取对应操作码
                int operatorType;
                int operatorRepType;
                // Any apply type other than freeze takes the unfreeze codes.
                if(applyType == ApplyTypeEnum.FREEZE_APPLY.id){
                    applyStatus = 8;
                    operatorType = 6;
                    operatorRepType = 9;
                }else{
                    applyStatus = 10;
                    operatorType = 7;
                    operatorRepType = 11;
                }
                certApplyService.insertCertApplyRecord(applyType, operatorType, certApplyDO.getApplyNo(), systemFlag, applyStatus, "证书冻结/解冻失败code:" + freezeResult.getErrorBean().getErrCode(), operatorRepType, false, isOnline);
            } else {//成功
                //获取对应操作码
                int operatorType;
                int operatorRepType;
                int certStatus;
                if(applyType == ApplyTypeEnum.FREEZE_APPLY.id){
                    applyStatus = 9;
                    operatorType = 6;
                    operatorRepType = 10;
                    certStatus = 4;
                }else{
                    applyStatus = 11;
                    operatorType = 7;
                    operatorRepType = 12;
                    certStatus = 1;
                }
                certApplyService.insertCertApplyRecord(applyType, operatorType, certApplyDO.getApplyNo(), systemFlag, applyStatus,  freezeApplyDTO.getApplyReason(), operatorRepType, false, isOnline);
                //用户证书状态根据申请类型更改
                Result updateStatusResult = userCertService.updateUserCertStatus(certStatus, freezeApplyDTO.getSignSn());
                if (!updateStatusResult.isSuccess()) {
                    log.info("更新证书状态错误:" + JsonUtils.object2Json(updateStatusResult));
                    result.setError(updateStatusResult.getError());
                    return result;
                }
            }
        }
        //填充证书冻结表数据
        certApplyDO.setApplyStatus(applyStatus);
        certApplyDO.setTempId(certTempInfo.getId());
        // The returned object carries the generated id, which links the freeze row to this
        // application.
        CertApplyDO addCertApply = certApplyDao.insertCertApply(certApplyDO);
        FreezeApplyDO freezeApplyDO = new FreezeApplyDO();
        freezeApplyDO.setApplyId(addCertApply.getId());
        freezeApplyDO.setSignSn(freezeApplyDTO.getSignSn());
        freezeApplyDO.setEncSn(freezeApplyDTO.getEncSn());
        freezeApplyDO.setApplyReason(freezeApplyDTO.getApplyReason());
        // Algorithm, key length, validity and template number are copied from the certificate
        // record, not from the request.
        freezeApplyDO.setSignAlg(userCertDO.getSignAlg());
        freezeApplyDO.setPrivateKeyLength(userCertDO.getPrivateKeyLength());
        freezeApplyDO.setCertValidity(userCertDO.getCertValidity());
        freezeApplyDO.setTempNo(userCertDO.getTempNo());
        freezeApplyDO.setGmtUpdate(timestamp);
        freezeApplyDO.setGmtCreate(timestamp);
        freezeApplyDO.setApplyType(applyType);
        freezeApplyDao.insertFreezeApply(freezeApplyDO);
        result.setInfo(addCertApply.getApplyNo());
        return result;
    }

    /**
     * Builds the CMP request from the apply number, the request's certificate identity, and the DN
     * names from the pre-check. A missing map key leaves that DN null.
     */
    private CertLifeInfo convertCertLifeInfo(FreezeApplyDTO freezeApplyDTO, Map<String, String> dnNameMap, CertApplyDO certApplyDO) {
        CertLifeInfo certLifeInfo = new CertLifeInfo();
        certLifeInfo.setApplyNo(certApplyDO.getApplyNo());
        certLifeInfo.setRaDN(dnNameMap.get("raServiceDnName"));
        certLifeInfo.setCaDN(dnNameMap.get("caServiceDnName"));
        certLifeInfo.setSignSn(freezeApplyDTO.getSignSn());
        certLifeInfo.setUserCertDN(freezeApplyDTO.getCertDn());
        return certLifeInfo;
    }

    public Result updateUserCertFreezeApply(String applyNo, FreezeApplyDTO freezeApplyDTO, boolean isOnlineRevoke) {
        return null;
    }
}
