/*
 * Manages device users, keyed by device number, and their certificates. Device records are added,
 * updated and deleted through DeviceUserDao. Dual certificates are issued from a PKCS#10 request
 * through UserCertIssuer. Deleting a device first revokes, through CertService, each serial that
 * CertDao finds for its device number, and only then removes the record. Detail and list queries
 * go straight to CertDao, and the mutating methods carry @LogPersistence and return log text.
 */
package com.ralvalor.pki.service.user;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.cert.CertService;
import com.ralvalor.pki.api.deviceusercertmanager.DeviceUserCertManagerService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.enums.CertPatternTemplageEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.UserTypeEnum;
import com.ralvalor.pki.dao.cert.CertDao;
import com.ralvalor.pki.dao.user.DeviceUserDao;
import com.ralvalor.pki.models.DeviceUserDO;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.vo.Constants;
import com.ralvalor.pki.vo.deviceusercertmanager.IssueCertReqVo;
import com.ralvalor.pki.vo.deviceusercertmanager.UserReqVO;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;
import com.ralvalor.pki.vo.openapi.IssueCertResp;

import java.security.PublicKey;
import java.util.Date;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 设备用户证书管理（按设备唯一标识）：设备增删改、证书签发、详情及列表
 */
@Service
public class DeviceUserCertManagerServiceImpl implements DeviceUserCertManagerService {

    @Autowired
    private DeviceUserDao deviceUserDao;

    @Autowired
    private CertDao certDao;

    @Autowired
    private CertService certService;

    @Autowired
    private UserCertIssuer userCertIssuer;

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.DEVICE_USER, desc = "新增设备用户")
    public Result addUser(UserReqVO userReqVO) {
        // A device number that already exists is rejected, so a device number identifies at most
        // one record created here.
        if (deviceUserDao.deviceExits(userReqVO.getDeviceNo())) {
            return Result.failure(ErrorEnum.USER_IS_EXIST);
        }
        DeviceUserDO deviceUserDO = new DeviceUserDO();
        deviceUserDO.setDeviceNo(userReqVO.getDeviceNo());
        deviceUserDO.setDeviceName(userReqVO.getDeviceName());
        deviceUserDO.setDeviceType(userReqVO.getDeviceType());
        deviceUserDO.setGmtCreate(new Date());
        deviceUserDao.createDeviceUser(deviceUserDO);
        return new ResultWithLogContent(Result.success(), LogContentBuilder.buildAddDeviceLog(userReqVO.getDeviceNo()));
    }

    /**
     * 删除设备用户，并吊销其正常状态的证书
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.DEVICE_USER, desc = "删除设备用户")
    public Result deleteUser(UserReqVO userReqVO) {
        DeviceUserDO deviceUserDO = deviceUserDao.getUserByDeviceNo(userReqVO.getDeviceNo());
        if (null == deviceUserDO) {
            return Result.failure(ErrorEnum.USER_NOT_EXIST);
        }
        // Serials are looked up by device number through querySnByCardNo. Each one is revoked with
        // reason 0 and a fixed note.
        for (String sn : certDao.querySnByCardNo(deviceUserDO.getDeviceNo())) {
            try {
                certService.revokeUserCert(null, null, sn, 0, "删除设备用户", null);
            } catch (Exception e) {
                // The first failed revocation aborts the loop with an unchecked exception.
                // deleteUser is then never reached, so the device record remains.
                throw new IllegalStateException("吊销设备证书失败", e);
            }
        }
        // The record is removed only after every listed serial has been revoked without an
        // exception.
        deviceUserDao.deleteUser(deviceUserDO.getDeviceNo());
        return new ResultWithLogContent(Result.success(),
                LogContentBuilder.buildDeviceUserLog("删除", deviceUserDO.getDeviceNo()));
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.DEVICE_USER, desc = "修改设备用户")
    public Result updateUser(UserReqVO userReqVO) {
        if (!deviceUserDao.deviceExits(userReqVO.getDeviceNo())) {
            return Result.failure(ErrorEnum.USER_NOT_EXIST);
        }
        // Only the device name is updated, together with the current time. The final argument is
        // passed as null.
        deviceUserDao.updateDeviceUserInfo(userReqVO.getDeviceNo(), userReqVO.getDeviceName(), new Date(), null);
        return new ResultWithLogContent(Result.success(), LogContentBuilder.buildEditDeviceLog(userReqVO.getDeviceNo()));
    }

    @Override
    public Result getUserDetail(String sn) {
        // The sn parameter is used as a device number, both for the existence check and for the
        // detail query.
        if (!deviceUserDao.deviceExits(sn)) {
            return Result.failure(ErrorEnum.USER_NOT_EXIST);
        }
        return Result.success(certDao.queryDeviceUserCertDetailByDeviceNo(sn));
    }

    /**
     * @param alg 设备名称、设备标识或证书序列号的模糊查询条件
     */
    @Override
    public Result getUserList(Integer currentPage, Integer itemCount, String alg, Integer type) {
        // alg is passed to CertDao as the fuzzy keyword, after type and before the paging values.
        return Result.success(certDao.queryDeviceUserCertList(type, alg, currentPage, itemCount));
    }

    /**
     * 为设备签发双证书
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ISSUE_CERT, desc = "签发设备证书")
    public Result issueCert(IssueCertReqVo issueCertReqVo) throws Exception {
        DeviceUserDO deviceUserDO = deviceUserDao.getUserByDeviceNo(issueCertReqVo.getDeviceNo());
        if (null == deviceUserDO) {
            return Result.failure(ErrorEnum.USER_NOT_EXIST);
        }
        PublicKey publicKey;
        try {
            // Here the request arrives as a string in the VO, not as an uploaded file. It is
            // parsed only to extract the public key.
            publicKey = CertUtil.getPublicKey(CertUtil.parseP10(issueCertReqVo.getP10()).getSubjectPublicKeyInfo());
        } catch (Exception e) {
            // A request that cannot be parsed returns P10_IS_ERROR instead of throwing. Other
            // failures from issue propagate, since the method declares throws Exception.
            return Result.failure(ErrorEnum.P10_IS_ERROR);
        }
        // Issues DOUBLE (signing plus encryption) certificates for the device's record id, using
        // its name and number. The validity comes from the request.
        Result result = userCertIssuer.issue(UserTypeEnum.DEVICE_USER.type, deviceUserDO.getId(), publicKey,
                deviceUserDO.getDeviceName(), deviceUserDO.getDeviceNo(), null, issueCertReqVo.getValidity(),
                CertPatternTemplageEnum.DOUBLE);
        if (result.isNotSuccess()) {
            return result;
        }
        // The info map holds the signing certificate, the encryption certificate and the
        // encryption private key as strings under Constants keys. It also holds the signing serial
        // under UserCertIssuer.SIGN_SN, which is used for the log.
        Map<?, ?> info = (Map<?, ?>) result.getInfo();
        return new ResultWithLogContent(Result.success(new IssueCertResp((String) info.get(Constants.PARAM_SIGN_CERT),
                (String) info.get(Constants.PARAM_ENC_CERT), (String) info.get(Constants.PARAM_ENC_PRIVATE))),
                LogContentBuilder.buildIssueUserCertLog("设备用户", (String) info.get(UserCertIssuer.SIGN_SN),
                        deviceUserDO.getDeviceNo()));
    }
}
