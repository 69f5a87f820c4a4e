/*
 * Answers certificate queries for users who belong to a customer system identified by a system
 * flag. Each entry point first proves that the certificate or user belongs to a system the caller
 * may access. It finds the owner through baseUserService or baseUserDao, then compares the owner's
 * flag with the caller's through customerSysService.permissionAuthentication. Only then does it
 * read the DAO, the template cache or the CA through CaBusinessManager. Single-certificate
 * downloads reuse UserCertService.exportUserDoubleCerts and ZipUtils, while the batch lookup
 * encrypts license numbers to query stored rows and decrypts them again to group CA certificates
 * per person.
 */
package com.ralvalor.pki.ra.service.manager.usercertmanager;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.exception.ServiceException;
import com.ralvalor.pki.ra.core.util.file.ZipUtils;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.UserCertDTO;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.service.manager.baseuser.BaseUserService;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.DecryptUserInfo;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.EncryptUserInfo;
import com.ralvalor.pki.ra.service.manager.customer.CustomerSysService;
import com.ralvalor.pki.ra.service.manager.usercert.UserCertService;
import com.ralvalor.pki.ra.service.manager.usercert.UserCertStr;
import com.ralvalor.pki.ra.service.manager.usercertmanager.bean.CertBaseInfo;
import com.ralvalor.pki.ra.service.manager.usercertmanager.bean.UserCertInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserCertManagerImpl implements UserCertManagerService {


    private Logger logger = LoggerFactory.getLogger(this.getClass());



    @Autowired
    private BaseUserDao baseUserDao;

    @Autowired
    private UserCertDao userCertDao;

    @Autowired
    private CaBusinessManager caBusinessManager;

    @Autowired
    private UserCertService userCertService;

    @Autowired
    private BaseUserService baseUserService;

    @Autowired
    private CertTempCache certTempCache;

    @Autowired
    private CustomerSysService customerSysService;

    /**
     * Lists each certificate of one user, found by user type, ID type, ID number and system flag,
     * with days left and formatted times.
     */
    @Override
    public Result getUserCertInfoList(Integer userType, Integer identType, String identNumber, String systemFlag) {
        try {
            Result result = new Result();
            //根据用户类型、证件类型、证件号码、体系ID 查询用户id
            Long userId = baseUserService.queryUserId(userType, systemFlag, identType, identNumber);
            //查询不到用户,返回为空
            if (null == userId) {
                logger.error("查询用户不存在：userType:[{}],identType:[{}],licenseNumber:[{}],systemFlag:[{}]", userType, identType, identNumber, systemFlag);
                return Result.failure(ErrorEnum.GET_PERSON_USER_INFO_IS_EMPTY);
            }
            List<UserCertDTO> userCertDOS = userCertDao.getUserCertList(userId);
            //用户没有证书,直接返回result(result中info为null)
            if (userCertDOS.isEmpty()) {
                result.setInfo(null);
                return result;
            }
            List<UserCertInfo> userCertInfos = new ArrayList<>();
            UserCertInfo userCertInfo;
            for (UserCertDTO userCertDO : userCertDOS) {
                userCertInfo = new UserCertInfo();
                BeanUtils.copyProperties(userCertDO, userCertInfo);
                //返回的用户证书集合中,如果证书是单向认证证书或签名证书,不返回加密证书序列号给集成商
                if (1 == userCertDO.getIsRecovery() || 1 == userCertDO.getCertType()) {
                    userCertInfo.setEncSn(null);
                }
                //返回用户证书剩余有效期/单位天
                Integer leftTime = 0;
                // Uses the same whole-day truncation as the service lists: 2.5 days left gives 2,
                // and an expired certificate yields 0 or a negative number.
                leftTime = (int) ((userCertDO.getFailureTime().getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
                userCertInfo.setLeftValidity(leftTime);

                //标准时间格式
                userCertInfo.setEffectiveTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(userCertDO.getEffectiveTime()));
                userCertInfo.setFailureTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(userCertDO.getFailureTime()));
                userCertInfos.add(userCertInfo);
            }
            result.setInfo(userCertInfos);
            return result;
        } catch (BeansException e) {
            throw new ServiceException("查询用户证书失败", e);
        }
    }

    /**
     * Checks in order that the user exists under the child system and that the parent may access
     * the child, returning the first failure. It then lists with the child flag, so the user
     * lookup runs again inside getUserCertInfoList.
     */
    @Override
    public Result getUserCertListAcrossSystemFlag(Integer userType, Integer identType, String identNumber, String childSystemFlag, String parentSystemFlag) {
        Result result = baseUserService.getBaseUser(userType, identType, identNumber,childSystemFlag);
        if(!result.isSuccess()){
            return result;
        }
        result = customerSysService.permissionAuthentication(childSystemFlag,parentSystemFlag);
        if(!result.isSuccess()){
            return result;
        }
        return getUserCertInfoList(userType,identType,identNumber,childSystemFlag);
    }

    /**
     * Builds a CertBaseInfo from the stored record, the cached template name and the CA's parsed
     * certificate details, after proving the caller's system may see the owner's.
     */
    @Override
    public Result getUserCertBaseInfo(String certSn, String systemFlag) {
        CertBaseInfo certBaseInfo = new CertBaseInfo();
        //查询user_cert表
        UserCertDO userCertDO = userCertDao.getUserDetail(certSn);

        if(null == userCertDO){
            return Result.failure(ErrorEnum.THE_SN_IS_INVALID);
        }
        // 查询出来的证书不属于该体系，不能查询
        Result result = baseUserService.getBaseUser(userCertDO.getUserId());
        if(!result.isSuccess()){
            return Result.failure(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
        }
        BaseUserDO baseUser = (BaseUserDO) result.getInfo();
        // The owner's flag is checked against the caller's flag, so a parent system can read a
        // child system's certificate when permissionAuthentication allows it.
        result = customerSysService.permissionAuthentication(baseUser.getSystemFlag(),systemFlag);
        if(!result.isSuccess()){
            return result;
        }
        // From here systemFlag is the owner's flag, not the caller's, so isAuthorize tests the
        // user against the system it was found in.
        systemFlag = baseUser.getSystemFlag();
        boolean flag = baseUserDao.isAuthorize(systemFlag,userCertDO.getUserId().intValue());
        if(!flag){
            return Result.failure(ErrorEnum.THE_CERT_IS_NOT_BELONG_TO_THE_SYSTEM);
        }

        BeanUtils.copyProperties(userCertDO, certBaseInfo);
        //标准时间格式
        certBaseInfo.setFailureTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(userCertDO.getFailureTime()));
        certBaseInfo.setEffectiveTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(userCertDO.getEffectiveTime()));

        // The template comes from the cache by tempNo; its name is the only template field copied.
        CertTempDO certTempDO = certTempCache.getCertTempInfoByTempNo(userCertDO.getTempNo());
        certBaseInfo.setTempName(certTempDO.getTempName());

        //调用CA服务
        result = caBusinessManager.getCertDetailInfoBySingSn(certSn);
        if(!result.isSuccess()){
            return result;
        }
        //解析返回数据
        JSONObject detail = JSONObject.parseObject(result.getInfo().toString());
        certBaseInfo.setVersion((String) detail.get("version"));
        certBaseInfo.setIssuerDn((String) detail.get("issuer"));
        certBaseInfo.setSubjectDn((String) detail.get("subject"));
        certBaseInfo.setSubjectPublicKeyInfo((String) detail.get("subjectPublicKeyInfo"));

        result.setInfo(certBaseInfo);

        return result;
    }

    /**
     * Returns the certificate files for signSn as one zip byte array, after the system check.
     */
    @Override
    public Result downLoadUserCertFile(String signSn, String systemFlag) {

        // 校验证书所属体系
        Result result = checkSystem(signSn, systemFlag);
        if(!result.isSuccess()){
            return result;
        }
        result = userCertService.exportUserDoubleCerts(signSn);
        if(!result.isSuccess()){
            return result;
        }
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.getInfo();
        byte[] data = new byte[0];
        try {
            data = ZipUtils.generateZipByte(list);
        } catch (Exception e) {
            // A zip failure logs only the message and maps to MAKE_ZIP_FILE_EXCEPTION, and the
            // exported list is dropped.
            logger.error("导出zip压缩包失败，原因：{}",e.getMessage());
            return Result.failure(ErrorEnum.MAKE_ZIP_FILE_EXCEPTION);
        }
        // The export Result is reused, with its file list replaced by the zip bytes.
        result.setInfo(data);
        return result;
    }

    /**
     * Returns the signing certificate string and, when the CA returns one, the encryption
     * certificate string; unlike the export path, this call passes true to downloadCertDataInfo.
     */
    @Override
    public Result getUserCert(String signSn, String systemFlag) {
        //1.根据签名证书序列号,获知该证书所属的用户并校验体系
        Result result = checkSystem(signSn, systemFlag);
        if(!result.isSuccess()){
            return result;
        }
        //2.调用ca服务,获取证书信息并返回
        result = caBusinessManager.downloadCertDataInfo(signSn,true);
        if(!result.isSuccess()){
            return result;
        }
        Map<String,String> map = (Map<String, String>) result.getInfo();
        UserCertStr userCertStr = new UserCertStr();
        userCertStr.setSignCert(map.get("signCert"));
        String encCert = map.get("encCert");
        // encCert is only tested for null here, while getUserCertBatch also skips blank strings.
        if(null != encCert){
            userCertStr.setEncCert(encCert);
        }
        result.setInfo(userCertStr);
        return result;

    }

    /**
     * Finds the certificate's owner from the signing serial number. An unknown serial gives
     * THE_SN_IS_INVALID, and any permission failure is reported as
     * THE_CERT_IS_NOT_BELONG_TO_THE_SYSTEM instead of its own error.
     */
    private Result checkSystem(String signCertSn, String systemFlag) {
        //根据签名证书序列号,获知该证书所属的用户
        BaseUserDO baseUser = baseUserDao.findBaseUser(signCertSn);
        if(null == baseUser){
            return Result.failure(ErrorEnum.THE_SN_IS_INVALID);
        }
        Result result = customerSysService.permissionAuthentication(baseUser.getSystemFlag(),systemFlag);
        if(!result.isSuccess()){
            return Result.failure(ErrorEnum.THE_CERT_IS_NOT_BELONG_TO_THE_SYSTEM);
        }
        return result;
    }

    /**
     * Takes plain license numbers and returns, for each decrypted license number, a map holding
     * userId (set to that license number) and certs, the list of unexpired certificates from
     * systems the caller may access.
     */
    @Override
    public Result getUserCertBatch(List<String> licenseNums, String systemFlag) {
        try{
            /*
             * 1、查询证书序列号及证书所属人证件号码
             * 2、根据证书序列号调用CA查询证书信息(只查有效的证书)
             * 3、返回结果
             */
            List<String> encLicenseNums = EncryptUserInfo.getEncryptList(licenseNums);
            // The numbers are encrypted first because the query compares them in encrypted form;
            // each returned row pairs one user with one certificate.
            List<Map<String, Object>> userList = baseUserDao.getBaseUserAndCert(encLicenseNums);
            Map<String, Map<String, Object>> data = new HashMap<>();
            Map<String, Object> tempData = null;
            List<UserCertStr> certs = null;
            // One timestamp taken before the loop gives every row the same expiry cut-off.
            long nowTime = System.currentTimeMillis();
            UserCertStr userCertStr = null;
            Map<String,String> certInfo = null;
            Result  result;
            Result certDataResult;
            String encCert;

            for(Map<String, Object> item : userList){
                String crossSystemFlag = (String) item.get("systemFlag");
                result = customerSysService.permissionAuthentication(crossSystemFlag,systemFlag);
                if(!result.isSuccess()){
                    continue;
                }
                // The (long) cast unboxes the Object, so failureTime must come back as a Long;
                // rows already past it are skipped without a CA call.
                long failureTime = (long) item.get("failureTime");
                if(nowTime > failureTime){
                    continue;
                }
                certDataResult = caBusinessManager.downloadCertDataInfo(String.valueOf(item.get("certSn")),true);
                // One failed CA download aborts the whole batch with that failure, discarding
                // certificates already collected.
                if(!certDataResult.isSuccess()){
                    return certDataResult;
                }
                certInfo = (Map<String, String>) certDataResult.getInfo();
                encCert = certInfo.get("encCert");
                userCertStr = new UserCertStr();
                userCertStr.setSignCert(certInfo.get("signCert"));
                if(StringUtils.isNotBlank(encCert)){
                    userCertStr.setEncCert(encCert);
                }

                //解密证件号码
                String licenseNum = DecryptUserInfo.getDecryptString(String.valueOf(item.get("licenseNum")));
                // Rows are grouped by decrypted license number, so several certificates of one
                // person land in one certs list; for example, two valid rows for the same number
                // give one entry with two certs.
                tempData = data.get(licenseNum);
                if(null == tempData){
                    tempData = new HashMap<>();
                    data.put(licenseNum,tempData);
                }
                tempData.put("userId",licenseNum);
                certs = (List<UserCertStr>) tempData.get("certs");
                if(null == certs){
                    certs = new ArrayList<>();
                    tempData.put("certs",certs);
                }
                certs.add(userCertStr);
            }
            // If every row was skipped, or none matched, the result is USER_CERT_NOT_EXIST instead
            // of an empty success.
            if(data.isEmpty()){
                return  Result.failure(ErrorEnum.USER_CERT_NOT_EXIST);
            }
            return Result.success(data.values());
        }catch (Exception e){
            logger.error("根据用户标识批量获取证书失败",e);
            throw new ServiceException("根据用户标识批量获取证书失败",e);
        }
    }
}
