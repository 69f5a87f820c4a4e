package com.ralvalor.spas.platform.user.service;

import com.ralvalor.spas.common.core.bean.Result;
import com.ralvalor.spas.platform.user.bean.ChangePasswdVO;
import com.ralvalor.spas.platform.user.bean.UserLoginVO;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Login-side operations: a shared random string, a captcha image, login, password change and
 * logout. Outcomes are carried back in a Result.
 */
public interface UserLoginService {
	/**
	 * 生成随机串
	 * @return 随机串
	 */
	String getSystemRandomStr();

	/**
	 * 获取验证码
	 * @param response response
	 * @param session session
	 * @return result
	 */
	Result getVerifyCode(HttpServletResponse response, HttpSession session);

	/**
	 * 登陆
	 * @param userLoginVO 登陆请求对象
	 * @param session session
	 * @param requestTime request请求是否在有效期
	 * @return 响应对象
	 */
	Result userLogin(UserLoginVO userLoginVO, HttpSession session, String requestTime);

	/**
	 * 修改密码
	 * @param changePasswdRequest 修改密码请求对象
	 * @param requestTime request请求是否在有效期
	 * @return 响应对象
	 */
	Result changePassword(ChangePasswdVO changePasswdRequest, String requestTime);

	/**
	 * 用户登出
	 * @return 响应对象
	 */
	Result userLogout();
}
