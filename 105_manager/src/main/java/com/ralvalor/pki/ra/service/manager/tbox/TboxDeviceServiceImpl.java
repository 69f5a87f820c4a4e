/*
 * Handles online device work for the "V2X" system: registering a device user and handing back a
 * fresh shared key, and filing certificate issue and update applications that are recorded as
 * already approved. Device numbers are never queried in plain form: each method first encrypts the
 * number through EncryptUserInfo and looks up by that value. The issue and update methods share
 * one flow: check the device user, resolve a certificate template through the cache, build the
 * application DTO, take an apply number, save the application, then write two apply records under
 * that same number.
 */
package com.ralvalor.pki.ra.service.manager.tbox;

import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.file.HexUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.CertTempDao;
import com.ralvalor.pki.ra.manager.dao.DeviceKeyDao;
import com.ralvalor.pki.ra.manager.dao.DeviceUserDao;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.DeviceKeyDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.DeviceUserDTO;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.EncryptUserInfo;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.IssueApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.UpdateApplyService;
import com.ralvalor.pki.ra.service.manager.deviceuser.DeviceUserService;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.DeviceUserInfo;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.UserInfo;
import com.ralvalor.pki.ra.service.manager.tbox.bean.SharedKeyInfo;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton; all state lives in the injected DAOs, services and caches, so the methods keep
 * nothing between calls.
 */
@Service
public class TboxDeviceServiceImpl implements TboxDeviceService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    DeviceUserService deviceUserService;
    @Autowired
    DeviceUserDao deviceUserDao;
    @Autowired
    DeviceKeyDao deviceKeyDao;
    @Autowired
    BaseUserDao baseUserDao;
    @Autowired
    IssueApplyService issueApplyService;
    @Autowired
    UpdateApplyService updateApplyService;
    @Autowired
    CertTempDao certTempDao;
    @Autowired
    Environment env;
    @Autowired
    CaCertDao caCertDao;
    @Autowired
    UserCertDao userCertDao;
    @Autowired
    CertApplyService certApplyService;

    /**
     * Supplies the incrementing apply number that ties an application to its two apply records.
     */
    @Autowired
    RaSdkCache raSdkCache;

    /**
     * Template lookups go through this cache by template number instead of straight to the DAO.
     */
    @Autowired
    CertTempCache certTempCache;

    /**
     * The lookup, device registration and key insert run in one transaction, so a runtime
     * exception from any DAO or service call rolls back the device user created here.
     */
    @Override
    @Transactional
    public Result registerTboxDeviceUser(String deviceNo, int deviceType, String deviceName, String deviceDesc) {

        Result result = new Result();
        DeviceUserInfo deviceUserInfo = new DeviceUserInfo();
        deviceUserInfo.setUserName(deviceName);

        deviceUserInfo.setLicenseType(deviceType);
        deviceUserInfo.setDeviceDesc(deviceDesc);
        deviceUserInfo.setLicenseNumber(deviceNo);
        UserInfo contactUserInfo = new UserInfo();

        String licenseNumberEncrypt;
        try {
            // The license number is encrypted before the lookup because device users are queried
            // by the encrypted value; an encryption failure ends the call with an error and
            // nothing written.
            licenseNumberEncrypt = EncryptUserInfo.getEncryptString(deviceUserInfo.getLicenseNumber());
        } catch (Exception e) {
            result.setError(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
            return result;
        }

        List<DeviceUserDTO> deviceUserDTOList = deviceUserDao.queryDeviceUserByLicenseType(licenseNumberEncrypt, deviceType);
        if (! CollectionUtils.isEmpty(deviceUserDTOList)) {
            logger.info("该设备已注册 ============ deviceNo:"+deviceNo+" deviceType:"+deviceType +" size:"+deviceUserDTOList.size());
            // Only the first match is checked; when several users exist for the same number and
            // type, their count is just logged.
            DeviceUserDTO deviceUserDTO = deviceUserDTOList.get(0);
            int status = deviceUserDTO.getStatus();
            // A status of 1 blocks the call. Any other status falls through, so an already
            // registered device still gets a new shared key below.
            if (status == 1) {
                result.setError(ErrorEnum.TBOX_DEVICE_STATUS_IS_STOP);
                return result;
            }
        } else {
            // New device users are tagged "V2X", the flag that insertUpdateCertApply later
            // requires.
            deviceUserInfo.setSystemFlag("V2X");
            //注册Tbox设备用户
            Result registerResult = deviceUserService.registerDeviceUser(deviceUserInfo, contactUserInfo);
            if (! registerResult.isSuccess()) {
                logger.info("设备注册失败："+ JsonUtils.object2Json(registerResult));
                result.setError(registerResult.getError());
                return result;
            }
        }

        // 生成共享密钥
        byte[] sharedKey = new byte[16];
        // The key is 16 bytes from SecureRandom, stored and returned as hex text.
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(sharedKey);

        // The key id is the current System.nanoTime value as a string, so each call produces a
        // separate key row instead of replacing an earlier one.
        String sharedKeyId = String.valueOf(System.nanoTime());
        String sharedKeyValue = HexUtils.bytesToHexFun1(sharedKey);
        Timestamp timestamp = new Timestamp(new Date().getTime());
        // Creation and update timestamps start out equal.
        deviceKeyDao.addDeviceSharedKey(new DeviceKeyDO(deviceNo, sharedKeyId, sharedKeyValue, timestamp, timestamp));

        // The caller receives both the id and the hex key value; only this response carries the
        // key back to the device.
        result.setInfo(new SharedKeyInfo(sharedKeyId, sharedKeyValue));
        return result;
    }

    @Override
    public Result getTboxDeviceInfo(String deviceNo, String keyId) {

        return null;
    }

    @Override
    @Transactional
    public Result insertIssueCertApply(String deviceNo, String userCertDn) {

        Result result = new Result();
        String encryptDeviceNo;
        BaseUserDO baseUser;
        try {
            encryptDeviceNo = EncryptUserInfo.getEncryptString(deviceNo);
            // The number is encrypted and matched against user type 3. An encryption or query
            // exception is reported the same way as a missing user.
            baseUser = baseUserDao.queryUserByUserType(encryptDeviceNo, 3);
        } catch (Exception e) {
            result.setError(ErrorEnum.ONLINE_DEVICE_INFO_NOT_EXIST);
            return result;
        }

        if (baseUser == null) {
            result.setError(ErrorEnum.ONLINE_DEVICE_INFO_NOT_EXIST);
            return result;
        }
        Integer deviceStatus = baseUser.getStatus();
        if (1 == deviceStatus) {
            result.setError(ErrorEnum.TBOX_DEVICE_STATUS_IS_STOP);
            return result;
        }

        String tboxTemplateNo = null;
        try {
            // The template number comes from the property tbox.cert.template.no; a missing or
            // blank value stops the call before any lookup.
            tboxTemplateNo = env.getProperty("tbox.cert.template.no");
        } catch (Exception e) {
            result.setError(ErrorEnum.GET_TBOX_TEMPLATE_EXCEPTION);
            return result;
        }
        if (StringUtils.isBlank(tboxTemplateNo)) {
            result.setError(ErrorEnum.TBOX_TEMPLATE_NO_NOT_EXIST);
            return result;
        }

        logger.info(" =========== tbox证书模板编号:{}", tboxTemplateNo);
        //查询tbox使用模板
        CertTempDO certTempDO = certTempCache.getCertTempInfoByTempNo(tboxTemplateNo);
        if (certTempDO == null) {
            result.setError(ErrorEnum.TBOX_TEMPLATE_NO_NOT_EXIST);
            return result;
        }
        int tempStatus = certTempDO.getTempStatus();
        int tempBound = certTempDO.getTempBound();
        // A template is rejected when its status is 3 or its bound flag is 2; either one is
        // enough.
        if (3 == tempStatus || 2 == tempBound) {
            result.setError(ErrorEnum.TBOX_TEMPLATE_IS_STOP_OR_UNBOUND);
            return result;
        }

        //签发证书申请-待审核，走快速签发路径--自动审核通过
        IssueApplyDTO issueApplyDTO = new IssueApplyDTO();
        // Algorithms, key length and pattern are copied from the template, and the requested DN is
        // used as given.
        issueApplyDTO.setUserId(baseUser.getId());
        issueApplyDTO.setTempNo(tboxTemplateNo);
        issueApplyDTO.setCertDn(userCertDn);
        issueApplyDTO.setSignAlg(certTempDO.getSignAlg());
        issueApplyDTO.setKeyAlg(certTempDO.getPublicKeyAlg());
        issueApplyDTO.setPrivateKeyLength(certTempDO.getPrivateKeyLength());
        // Issue applications always get the template's maximum validity; the caller cannot choose
        // a shorter one.
        issueApplyDTO.setCertValidity(certTempDO.getMaxValidity());
        issueApplyDTO.setApplyReason("Tbox设备在线发起设备注册和签发证书申请");
        issueApplyDTO.setTempId(certTempDO.getId());
        issueApplyDTO.setCertPatterm(certTempDO.getCertPatterm());
        // 获取自增的applyNo
        String applyNo = raSdkCache.getIncApplyNo();
        // The same applyNo is written into the application and into both apply records below,
        // which is how they are linked.
        issueApplyDTO.setApplyNo(applyNo);
        //1.i.保存签发申请
        Result issueApplyResult = issueApplyService.insertCertIssueApply(3, "V2X", issueApplyDTO, certTempDO);
        // When the application insert fails, no apply records are written and the service's error
        // is returned unchanged.
        if (! issueApplyResult.isSuccess()) {
            result.setError(issueApplyResult.getError());
            return result;
        }
        // The issue service's info is cast to Long and kept as the new application id; the DTO
        // returned to the caller carries it.
        issueApplyDTO.setApplyId((Long) issueApplyResult.getInfo());
        //1.ii.保存申请记录 - 待审核
        certApplyService.insertCertApplyRecord(1, 1, applyNo,
                "V2X", 1, issueApplyDTO.getApplyReason(),
                1, false, true);
        //1.iii.保存审核记录 - 审核成功
        certApplyService.insertCertApplyRecord(1, 3, applyNo,
                "V2X", 3, "自动审核类模板-审核成功", 4, true, true);

        // The returned DTO carries the apply number and id for the next step of the caller's fast
        // issuing path.
        result.setInfo(issueApplyDTO);
        return result;
    }

    /**
     * Updates the certificate with serial signSn, which must belong to this device user and still
     * be valid. The template recorded on that certificate is used rather than the configured one.
     */
    @Override
    @Transactional
    public Result insertUpdateCertApply(String deviceNo, String userCertDn, String signSn, Integer certValidity, boolean isUpdateKey) {

        Result result = new Result();
        BaseUserDO baseUser;
        try {
            baseUser = baseUserDao.queryUserByUserType(EncryptUserInfo.getEncryptString(deviceNo), 3);
        } catch (Exception e) {
            result.setError(ErrorEnum.ONLINE_DEVICE_INFO_NOT_EXIST);
            return result;
        }
        if (baseUser == null) {
            result.setError(ErrorEnum.ONLINE_DEVICE_INFO_NOT_EXIST);
            return result;
        }
        Integer deviceStatus = baseUser.getStatus();
        if (1 == deviceStatus) {
            result.setError(ErrorEnum.TBOX_DEVICE_STATUS_IS_STOP);
            return result;
        }
        // Only users whose system flag is "V2X" (any case) may update here, which matches the flag
        // set during registration.
        if (! "V2X".equalsIgnoreCase(baseUser.getSystemFlag())) {
            result.setError(ErrorEnum.DEVICE_NO_IS_NOT_TBOX_SYSTEM);
            return result;
        }
        //查询设备用户原有证书信息
        UserCertDO userCertDO = userCertDao.getUserCertBaseInfo(signSn);
        // The certificate must exist and its user id must equal the device user's id; ids are
        // compared as long values, not as boxed objects.
        if (userCertDO == null || userCertDO.getUserId().longValue() != baseUser.getId().longValue()) {
            result.setError(ErrorEnum.ONLINE_DEVICE_NO_GET_CERT_ERROR);
            return result;
        }
        // The remaining lifetime in milliseconds: a certificate that expired one second ago gives
        // -1000 and is rejected even when its status is 1.
        long time = userCertDO.getFailureTime().getTime() - System.currentTimeMillis();
        if (! (1 == userCertDO.getCertStatus() && time >= 0)) {
            logger.info("待更新证书不是正常状态");
            result.setError(ErrorEnum.USER_CERT_IS_NOT_NORMAL_STATUS);
            return result;
        }

        logger.info(" =========== 证书签发时使用模板编号:{}", userCertDO.getTempNo());
        //查询原证书签发时使用的模板
        CertTempDO certTempDO = certTempCache.getCertTempInfoByTempNo(userCertDO.getTempNo());
        // Errors for this certificate's template are reported with the OLD_TEMPLATE error, not the
        // configured-template one used when issuing.
        if (certTempDO == null) {
            result.setError(ErrorEnum.TBOX_TEMPLATE_NO_NOT_EXIST);
            return result;
        }
        int tempStatus = certTempDO.getTempStatus();
        int tempBound = certTempDO.getTempBound();
        if (3 == tempStatus || 2 == tempBound) {
            result.setError(ErrorEnum.OLD_TEMPLATE_IS_STOP_OR_UNBOUND);
            return result;
        }

        //证书更新申请-待审核，走快速签发路径--自动审核通过
        UpdateApplyDTO updateApplyDTO = new UpdateApplyDTO();
        updateApplyDTO.setUserId(baseUser.getId());
        updateApplyDTO.setTempNo(userCertDO.getTempNo());
        // Subject DN, template number and algorithms come from the original certificate and its
        // template.
        updateApplyDTO.setCertDn(userCertDO.getCertDn());
        updateApplyDTO.setSignAlg(certTempDO.getSignAlg());
        updateApplyDTO.setKeyAlg(certTempDO.getPublicKeyAlg());
        updateApplyDTO.setPrivateKeyLength(certTempDO.getPrivateKeyLength());
        // Requested validity is capped at the template maximum: with a maximum of 365, 400 becomes
        // 365, 200 stays 200, and 0 becomes 365. A 0 also sets updateValidity false below, so the
        // update keeps the old certificate's validity.
        updateApplyDTO.setCertValidity(certValidity == 0 || certValidity > certTempDO.getMaxValidity() ? certTempDO.getMaxValidity() : certValidity);
        updateApplyDTO.setApplyReason("Tbox设备在线发起更新证书申请");
        updateApplyDTO.setUpdateKey(isUpdateKey);
        updateApplyDTO.setSignSn(signSn);
        //true:设置新有效期 false:与原证书有效期保持一致
        updateApplyDTO.setUpdateValidity(certValidity != 0);
        updateApplyDTO.setCertPatterm(certTempDO.getCertPatterm());
        updateApplyDTO.setTempId(certTempDO.getId());
        // 获取自增的applyNo
        String applyNo = raSdkCache.getIncApplyNo();
        updateApplyDTO.setApplyNo(applyNo);
        //1.i.保存更新申请
        Result updateApplyResult = updateApplyService.insertCertUpdateApply(updateApplyDTO, userCertDO, certTempDO, false);
        // A failed update application stops the call before any apply record is written.
        if (! updateApplyResult.isSuccess()) {
            result.setError(updateApplyResult.getError());
            return result;
        }
        // Record writes use type 2 here, where the issue path uses 1. Otherwise they match the
        // issue flow: a pending record, then an auto-approved one under the same applyNo.
        updateApplyDTO.setApplyId((Long) updateApplyResult.getInfo());
        //1.ii.保存申请记录 - 待审核
        certApplyService.insertCertApplyRecord(2, 1, applyNo, "V2X", 1, updateApplyDTO.getApplyReason(), 1, false, true);
        //1.iii.保存审核记录 - 审核成功
        certApplyService.insertCertApplyRecord(2, 3, applyNo, "V2X", 3, "自动审核类模板-审核成功", 4, true, true);

        // The caller gets the filled update DTO, including applyId, applyNo and the resolved
        // validity.
        result.setInfo(updateApplyDTO);
        return result;
    }
}
