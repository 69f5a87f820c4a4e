/*
 * Serves base user records and the user operations of access entities, each identified by a system
 * flag. License numbers are encrypted with EncryptUserInfo before any lookup, so callers pass
 * plain text. Single-entity operations resolve the target user through user(), which combines a
 * user id, an optional user name and an optional certificate serial number. They then compare the
 * user's system flag with the caller's. The cross-entity variants first ask CustomerSysService,
 * through across(), whether the user's entity or a given child entity is granted to the caller.
 * They then rerun the single-entity method with the entity flag returned in the result info.
 * Registration, update and detail queries are dispatched by user type to the person, organization
 * or device user services.
 */
package com.ralvalor.pki.ra.service.manager.baseuser;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ApplyStatusEnum;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.commonenum.UserTypeEnum;
import com.ralvalor.pki.ra.core.commonenum.UserStatusEnum;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.OrganUserDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.OrganUserDO;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.EncryptUserInfo;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.UserInfo;
import com.ralvalor.pki.ra.service.manager.customer.CustomerSysService;
import com.ralvalor.pki.ra.service.manager.deviceuser.DeviceUserService;
import com.ralvalor.pki.ra.service.manager.organuser.OrganUserService;
import com.ralvalor.pki.ra.service.manager.personuser.PersonUserService;
import com.ralvalor.pki.ra.service.manager.personuser.bean.PersonUserInfo;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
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
    OrganUserDao organUserDao;

    @Autowired
    PersonUserService personUserService;

    @Autowired
    OrganUserService organUserService;

    @Autowired
    DeviceUserService deviceUserService;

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
        // Going through the id means both overloads return the same failure code when the user is
        // absent.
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
        // With checkSystem set, a user of another system is refused before anything is written.
        if (checkSystem && !baseUser.getSystemFlag().equals(systemFlag)) {
            return Result.failure(ErrorEnum.PERMISSION_DENIED);
        }
        // The DAO must report exactly one changed row; zero or several updated rows count as
        // failure.
        if (1 != baseUserDao.updateUserStatus(userId, status)) {
            return Result.failure(ErrorEnum.UPDATE_BASE_USER_STATUS_ERROR);
        }
        // Only disabling touches applications. Setting the user back to normal does not restore
        // applications already set to review failed.
        if (UserStatusEnum.DISABLED.id == status) {
            // Which applications are changed is decided by the DAO query; the count is only
            // logged. Because the method is transactional, the status change and this update
            // commit together.
            int count = certApplyDao.updateCertStatusByUserId(userId, ApplyStatusEnum.REVIEW_FAILED.id);
            logger.info("用户[{}]停用，未结束的证书申请置为审核未通过：{}条", userId, count);
        }
        Result result = Result.success();
        // The log content is a fragment beginning with a comma that carries the user name for the
        // operation log.
        result.setLogContent("，用户名=" + baseUser.getUserName());
        return result;
    }

    /**
     * 按用户类型、系统标识、证件类型和证件号码（明文）查询用户id，不存在时为null
     */
    @Override
    public Long queryUserId(int userType, String systemFlag, Integer licenseType, String licenseNumber) {
        try {
            // The table holds only encrypted license numbers, so the plain text is encrypted first
            // to match. An encryption error is rethrown unchecked, which also rolls back a
            // surrounding Spring transaction.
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
            // Same encryption and unchecked rethrow as queryUserId; a count above zero means the
            // user already exists.
            return baseUserDao.queryUser(licenseType, EncryptUserInfo.getEncryptString(licenseNumber), userType, systemFlag);
        } catch (Exception e) {
            throw new IllegalStateException("加密证件号码失败", e);
        }
    }

    /**
     * 接入实体（ra-openapi）修改本实体用户的状态；给了证书序列号时须是该用户的证书
     */
    @Override
    @Transactional
    public Result updateUserStatus(Integer userType, Integer userId, String systemFlag, Integer status, String certSn) {
        // user() is called without a user name. A given certSn must belong to this user id, or the
        // result is not-found. The system check is left to the delegated overload, which runs with
        // checkSystem true.
        if (null == user(userId, null, certSn)) {
            return Result.failure(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
        }
        return updateUserStatus(userId, status, true, systemFlag);
    }

    /**
     * 接入实体（ra-openapi）注册本实体的用户，按用户类型交给个人、机构或设备用户服务
     */
    @Override
    public Result userRegister(Integer userType, UserInfo userInfo, String systemFlag) {
        // Each branch writes the caller's flag into the nested bean before saving, so the new user
        // belongs to the caller whatever flag the request carried.
        if (UserTypeEnum.PERSON_USER.id == userType) {
            userInfo.getPersonUser().setSystemFlag(systemFlag);
            return personUserService.savePersonUser(userInfo.getPersonUser());
        }
        if (UserTypeEnum.ORGAN_USER.id == userType) {
            userInfo.getOrganUser().getOrganUserInfoDTO().setSystemFlag(systemFlag);
            return organUserService.saveOrganUser(userInfo.getOrganUser().getUserInfoDTO(), userInfo.getOrganUser().getOrganUserInfoDTO());
        }
        if (UserTypeEnum.DEVICE_USER.id == userType) {
            userInfo.getDeviceUser().getDeviceUserInfo().setSystemFlag(systemFlag);
            return deviceUserService.registerDeviceUser(userInfo.getDeviceUser().getDeviceUserInfo(), userInfo.getDeviceUser().getUserInfo());
        }
        // Any other user type is refused without writing.
        return Result.failure(ErrorEnum.USER_TYPE_IS_NOT_SUPPORT);
    }

    /**
     * 接入实体查询本实体的用户（userId为base_user.id，给了用户名时须同名）
     */
    @Override
    public Result userQuery(Integer userType, Integer userId, String userName, String systemFlag) {
        BaseUserDO baseUser = user(userId, userName, null);
        if (null == baseUser) {
            return Result.failure(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
        }
        // Existence is checked before the system. A valid id from another entity therefore gets
        // PERMISSION_DENIED rather than not-found. The detail lookup uses the caller's userType,
        // not the stored one.
        return systemFlag.equals(baseUser.getSystemFlag()) ? details(userType, userId) : Result.failure(ErrorEnum.PERMISSION_DENIED);
    }

    /**
     * 按证书序列号查询本实体的证书持有者（给了用户名时须同名）
     */
    @Override
    public Result userQuery(String userName, String certSn, String systemFlag) {
        BaseUserDO baseUser = user(null, userName, certSn);
        if (null == baseUser) {
            return Result.failure(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
        }
        // Here the type comes from the stored user, unlike the id-based overload, which uses the
        // caller's userType.
        return systemFlag.equals(baseUser.getSystemFlag()) ? details(baseUser.getUserType(), baseUser.getId())
                : Result.failure(ErrorEnum.PERMISSION_DENIED);
    }

    /**
     * 接入实体修改本实体的用户，按用户类型交给个人、机构或设备用户服务；给了证书序列号时须是该用户的证书
     */
    @Override
    public Result userUpdate(Integer userType, Integer userId, String systemFlag, UserInfo userInfo, String certSn) {
        BaseUserDO baseUser = user(userId, null, certSn);
        if (null == baseUser) {
            return Result.failure(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
        }
        if (!systemFlag.equals(baseUser.getSystemFlag())) {
            return Result.failure(ErrorEnum.PERMISSION_DENIED);
        }
        if (UserTypeEnum.PERSON_USER.id == userType) {
            PersonUserInfo personUserInfo = new PersonUserInfo();
            // The request's person data is copied into a fresh bean, and the base_user id is
            // passed directly.
            BeanUtils.copyProperties(userInfo.getPersonUser(), personUserInfo);
            personUserInfo.setSystemFlag(systemFlag);
            return personUserService.updatePersonUser(userId, personUserInfo);
        }
        if (UserTypeEnum.ORGAN_USER.id == userType) {
            // updateOrganUserInfo expects an organ_user id, so the base_user id is first turned
            // into the organization row. The device branch below takes the base_user id directly.
            OrganUserDO organUser = organUserDao.getOrganUser(userId.longValue());
            if (null == organUser) {
                return Result.failure(ErrorEnum.GET_ORGAN_USER_IS_EMPTY);
            }
            userInfo.getOrganUser().getOrganUserInfoDTO().setSystemFlag(systemFlag);
            return organUserService.updateOrganUserInfo(organUser.getId(), userInfo.getOrganUser().getOrganUserInfoDTO(),
                    userInfo.getOrganUser().getUserInfoDTO());
        }
        if (UserTypeEnum.DEVICE_USER.id == userType) {
            userInfo.getDeviceUser().getDeviceUserInfo().setSystemFlag(systemFlag);
            return deviceUserService.updateDeviceUser(userId, userInfo.getDeviceUser().getDeviceUserInfo(), userInfo.getDeviceUser().getUserInfo());
        }
        return Result.failure(ErrorEnum.USER_TYPE_IS_NOT_SUPPORT);
    }

    /**
     * 接入实体查询其有权限的实体的用户
     */
    @Override
    public Result getUserInfoAcross(int userType, int userId, String userName, String systemFlag, String certSn) {
        Result result = across(userId, userName, certSn, null, systemFlag);
        // On success the result info holds the authorized entity flag. userQuery then requires the
        // user to belong to that entity. across and userQuery each call user(), so the user is
        // loaded twice.
        return result.isSuccess() ? userQuery(userType, userId, userName, (String) result.getInfo()) : result;
    }

    /**
     * 接入实体修改其有权限的实体（userInfo.systemFlag，为空时为用户所在实体）的用户
     */
    @Override
    public Result updateUserInfoAcross(int userType, int userId, String userName, UserInfo userInfo, String systemFlag, String certSn) {
        Result result = across(userId, userName, certSn, userInfo.getSystemFlag(), systemFlag);
        // userUpdate compares the returned flag with the user's stored flag. A child flag other
        // than the user's own entity therefore ends in PERMISSION_DENIED, and the user's entity is
        // not changed here.
        return result.isSuccess() ? userUpdate(userType, userId, (String) result.getInfo(), userInfo, certSn) : result;
    }

    /**
     * 接入实体修改其有权限的实体（code，为空时为用户所在实体）的用户的状态
     */
    @Override
    @Transactional
    public Result updateUserStatusAcross(Integer userType, Integer userId, String systemFlag, Integer status, String certSn, String code) {
        Result result = across(userId, null, certSn, code, systemFlag);
        // The delegated overload runs with checkSystem true, so the returned entity flag must
        // equal the user's stored flag, as in updateUserInfoAcross.
        return result.isSuccess() ? updateUserStatus(userType, userId, (String) result.getInfo(), status, certSn) : result;
    }

    /**
     * 接入实体为其有权限的实体（userInfo.systemFlag）注册用户
     */
    @Override
    public Result crossUserRegister(Integer userType, UserInfo userInfo, String systemFlag) {
        // No user exists yet, so the permission check uses the target flag from the request. The
        // new user is then stored under that target entity.
        Result result = customerSysService.permissionAuthentication(userInfo.getSystemFlag(), systemFlag);
        return result.isSuccess() ? userRegister(userType, userInfo, userInfo.getSystemFlag()) : result;
    }

    /**
     * 接入实体所指的用户：按用户id（为null时按证书序列号找持有者）；给了用户名、证书序列号时须同名、持有该证书。不存在时为null
     */
    private BaseUserDO user(Integer userId, String userName, String certSn) {
        // Without a user id, the user is found as the holder of certSn. With an id, certSn is
        // checked separately against its holder on the next line.
        BaseUserDO baseUser = null == userId ? baseUserDao.findBaseUser(certSn) : baseUserDao.getBaseUserInfo(userId);
        // Example: user id 7 with the serial of a certificate held by user 9 gives different ids,
        // so the result is null. Without certSn the holder is the user itself and the check
        // passes.
        BaseUserDO holder = StringUtils.isEmpty(certSn) ? baseUser : baseUserDao.findBaseUser(certSn);
        // && binds tighter than ||, so the name test applies only when a user name is given. Ids
        // are compared with equals because they are boxed values.
        return null == baseUser || null == holder || !baseUser.getId().equals(holder.getId())
                || StringUtils.isNotEmpty(userName) && !userName.equals(baseUser.getUserName()) ? null : baseUser;
    }

    /**
     * 跨实体：用户所在实体（childFlag为空时取用户本身的）须授权给接入实体systemFlag；成功时info为该实体
     */
    private Result across(Integer userId, String userName, String certSn, String childFlag, String systemFlag) {
        BaseUserDO baseUser = user(userId, userName, certSn);
        if (null == baseUser) {
            return Result.failure(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
        }
        // An empty or null child flag falls back to the user's own entity. The permission check
        // then decides whether the caller may act on that entity.
        return customerSysService.permissionAuthentication(StringUtils.defaultIfEmpty(childFlag, baseUser.getSystemFlag()), systemFlag);
    }

    /**
     * 按用户类型交给个人、机构或设备用户服务查询详情（userId为base_user.id）
     */
    private Result details(int userType, long userId) {
        // Organization details are keyed by organ_user id, so the row is found from the base_user
        // id first. The device and person services take the base_user id directly.
        if (UserTypeEnum.ORGAN_USER.id == userType) {
            OrganUserDO organUser = organUserDao.getOrganUser(userId);
            return null == organUser ? Result.failure(ErrorEnum.GET_ORGAN_USER_IS_EMPTY) : organUserService.getOrganUserInfo(organUser.getId());
        }
        if (UserTypeEnum.DEVICE_USER.id == userType) {
            return deviceUserService.queryDeviceDetails(userId);
        }
        return UserTypeEnum.PERSON_USER.id == userType ? personUserService.getPersonUserDetails(userId)
                : Result.failure(ErrorEnum.USER_TYPE_IS_NOT_SUPPORT);
    }
}
