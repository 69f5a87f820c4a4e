package com.ralvalor.pki.ra.service.manager.baseuser;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ApplyStatusEnum;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.commonenum.UserTypeEnum;
import com.ralvalor.pki.ra.core.commonenum.UserStatusEnum;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.EncryptUserInfo;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.UserInfo;
import com.ralvalor.pki.ra.service.manager.customer.CustomerSysService;
import com.ralvalor.pki.ra.service.manager.personuser.PersonUserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户基础信息服务（base_user）：证件号码以加密形式存储，查询前先加密
 */
@Service
public class BaseUserServiceImpl implements BaseUserService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    BaseUserDao baseUserDao;

    @Autowired
    CertApplyDao certApplyDao;

    @Autowired
    PersonUserService personUserService;

    @Autowired
    CustomerSysService customerSysService;

    /**
     * 可选的接入实体（不含内置系统）
     */
    @Override
    public Result getAllSystemName() {
        return Result.success(baseUserDao.getAllSystemName());
    }

    /**
     * 按用户id查询用户基础信息
     */
    @Override
    public Result getBaseUser(Long userId) {
        BaseUserDO baseUser = baseUserDao.getBaseUserInfo(userId);
        if (null == baseUser) {
            return Result.failure(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
        }
        return Result.success(baseUser);
    }

    /**
     * 按用户类型、证件类型、证件号码（明文）和系统标识查询用户基础信息
     */
    @Override
    public Result getBaseUser(int userType, int licenseType, String licenseNumber, String systemFlag) {
        Long userId = queryUserId(userType, systemFlag, licenseType, licenseNumber);
        if (null == userId) {
            return Result.failure(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
        }
        return getBaseUser(userId);
    }

    /**
     * 修改用户状态（0正常 1停用）；停用时该用户未结束的签发、更新申请置为审核未通过
     *
     * @param checkSystem 为true时只允许修改属于systemFlag的用户
     */
    @Override
    @Transactional
    public Result updateUserStatus(Integer userId, int status, boolean checkSystem, String systemFlag) {
        BaseUserDO baseUser = baseUserDao.getBaseUserInfo(userId);
        if (null == baseUser) {
            return Result.failure(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
        }
        if (checkSystem && !baseUser.getSystemFlag().equals(systemFlag)) {
            return Result.failure(ErrorEnum.PERMISSION_DENIED);
        }
        if (1 != baseUserDao.updateUserStatus(userId, status)) {
            return Result.failure(ErrorEnum.UPDATE_BASE_USER_STATUS_ERROR);
        }
        if (UserStatusEnum.DISABLED.id == status) {
            int count = certApplyDao.updateCertStatusByUserId(userId, ApplyStatusEnum.REVIEW_FAILED.id);
            logger.info("用户[{}]停用，未结束的证书申请置为审核未通过：{}条", userId, count);
        }
        Result result = Result.success();
        result.setLogContent("，用户名=" + baseUser.getUserName());
        return result;
    }

    /**
     * 按用户类型、系统标识、证件类型和证件号码（明文）查询用户id，不存在时为null
     */
    @Override
    public Long queryUserId(int userType, String systemFlag, Integer licenseType, String licenseNumber) {
        try {
            return baseUserDao.getUserId(userType, systemFlag, licenseType, EncryptUserInfo.getEncryptString(licenseNumber));
        } catch (Exception e) {
            throw new IllegalStateException("加密证件号码失败", e);
        }
    }

    /**
     * 同一系统下相同证件类型、证件号码（明文）与用户类型的用户数
     */
    @Override
    public int queryUserExist(Integer licenseType, String licenseNumber, Integer userType, String systemFlag) {
        try {
            return baseUserDao.queryUser(licenseType, EncryptUserInfo.getEncryptString(licenseNumber), userType, systemFlag);
        } catch (Exception e) {
            throw new IllegalStateException("加密证件号码失败", e);
        }
    }

    /**
     * 接入实体（ra-openapi）修改本实体用户的状态
     */
    @Override
    public Result updateUserStatus(Integer userType, Integer userId, String systemFlag, Integer status, String certSn) {
        return updateUserStatus(userId, status, true, systemFlag);
    }

    /**
     * 接入实体（ra-openapi）注册本实体的用户；只有个人用户（personUser）
     */
    @Override
    public Result userRegister(Integer userType, UserInfo userInfo, String systemFlag) {
        if (UserTypeEnum.PERSON_USER.id != userType) {
            throw new UnsupportedOperationException("userRegister: userType " + userType);
        }
        userInfo.getPersonUser().setSystemFlag(systemFlag);
        return personUserService.savePersonUser(userInfo.getPersonUser());
    }

    // 以下跨系统用户接口没有实现（ra-openapi的路由交给它们）

    @Override
    public Result userQuery(Integer userType, Integer userId, String userName, String systemFlag) {
        throw new UnsupportedOperationException("userQuery");
    }

    @Override
    public Result userQuery(String userName, String certSn) {
        throw new UnsupportedOperationException("userQuery");
    }

    @Override
    public Result userUpdate(Integer userType, Integer userId, String systemFlag, UserInfo userInfo, String certSn) {
        throw new UnsupportedOperationException("userUpdate");
    }

    @Override
    public Result getUserInfoAcross(int userType, int userId, String userName, String systemFlag, String certSn) {
        throw new UnsupportedOperationException("getUserInfoAcross");
    }

    @Override
    public Result updateUserInfoAcross(int userType, int userId, String userName, UserInfo userInfo, String systemFlag, String certSn) {
        throw new UnsupportedOperationException("updateUserInfoAcross");
    }

    @Override
    public Result updateUserStatusAcross(Integer userType, Integer userId, String systemFlag, Integer status, String certSn, String code) {
        throw new UnsupportedOperationException("updateUserStatusAcross");
    }

    /**
     * 接入实体为其有权限的实体（userInfo.systemFlag）注册用户
     */
    @Override
    public Result crossUserRegister(Integer userType, UserInfo userInfo, String systemFlag) {
        Result result = customerSysService.permissionAuthentication(userInfo.getSystemFlag(), systemFlag);
        return result.isSuccess() ? userRegister(userType, userInfo, userInfo.getSystemFlag()) : result;
    }
}
