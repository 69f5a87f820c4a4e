package com.ralvalor.pki.ra.service.manager.baseuser;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.UserInfo;

public interface BaseUserService {

	/**
	 * 查询所有系统信息
	 *
	 * @return
	 */
	Result getAllSystemName();

	/**
	 * 根据id查询对应系统信息
	 *
	 * @param systemId
	 * @return
	 */
	Result getBaseUser(Long systemId);

	/**
	 * 修改人员或机构或设备用户用户状态
	 *
	 * @param status
	 * @param systemFlag
	 * @return
	 */
	Result updateUserStatus(Integer userId, int status, boolean checkSystem, String systemFlag);

	/**
	 * 修改用户状态
	 *
	 * @param userType, userId, systemFlag, status, certSn
	 * @return
	 */
	Result updateUserStatus(Integer userType, Integer userId, String systemFlag, Integer status, String certSn);

	Result userRegister(Integer userType, UserInfo userInfo, String systemFlag);

	Result userQuery(Integer userType, Integer userId, String userName, String systemFlag);

	/**
	 * Overload of userQuery selected only by user name and certSn, with no user type; the user
	 * must belong to systemFlag.
	 */
	Result userQuery(String userName, String certSn, String systemFlag);

	/**
	 * Returns a bare Long, not a Result, so no wrapped error comes back. userType is a primitive
	 * int and cannot be null, but organId is boxed and may be.
	 */
	Long queryUserId(int userType, String systemFlag, Integer licenseType, String licenseNumber);

	/**
	 * Returns a plain int rather than a Result. Every argument is boxed or a reference, so any of
	 * them may be null.
	 */
	int queryUserExist(Integer licenseType, String licenseNumber, Integer userType, String systemFlag);

	Result userUpdate(Integer userType, Integer userId, String systemFlag, UserInfo userInfo, String certSn);

	/**
	 * Overloads getBaseUser(Long systemId). userType and userId are primitive ints here, so they
	 * cannot be null.
	 */
	Result getBaseUser(int userType, int licenseType, String licenseNumber, String systemFlag);

	Result getUserInfoAcross(int userType, int userId, String userName, String systemFlag, String certSn);

	Result updateUserInfoAcross(int userType, int userId, String userName, UserInfo userInfo, String systemFlag, String certSn);

	/**
	 * 修改用户状态
	 *
	 * @param userType, userId, systemFlag, status, certSn, code
	 * @return
	 */
	Result updateUserStatusAcross(Integer userType, Integer userId, String systemFlag, Integer status, String certSn, String code);

	Result crossUserRegister(Integer userType, UserInfo userInfo, String systemFlag);
}
