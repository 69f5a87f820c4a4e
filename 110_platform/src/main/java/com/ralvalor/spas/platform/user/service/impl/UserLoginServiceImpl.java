package com.ralvalor.spas.platform.user.service.impl;

import cn.hutool.captcha.CaptchaUtil;
import cn.hutool.captcha.LineCaptcha;
import cn.hutool.core.io.IoUtil;

import com.ralvalor.pki.gmssl.core.utils.GMSSLRandomUtils;
import com.ralvalor.spas.common.core.bean.Result;
import com.ralvalor.spas.common.core.enums.ErrorEnum;
import com.ralvalor.spas.platform.auth.utils.SessionUtils;
import com.ralvalor.spas.platform.user.bean.ChangePasswdVO;
import com.ralvalor.spas.platform.user.bean.UserLoginVO;
import com.ralvalor.spas.platform.user.entity.UserEntity;
import com.ralvalor.spas.platform.user.mapper.FunctionMapper;
import com.ralvalor.spas.platform.user.mapper.UserMapper;
import com.ralvalor.spas.platform.user.service.UserLoginService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Deque;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.DefaultSessionKey;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.subject.Subject;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserLoginServiceImpl implements UserLoginService {

	private static final Logger log = LoggerFactory.getLogger(UserLoginServiceImpl.class);

	@Autowired
	private UserMapper userMapper;

	@Autowired
	private FunctionMapper functionMapper;

	@Autowired
	private CacheManager cacheManager;

	@Autowired
	private SessionManager sessionManager;


	/**
	 * Holds no value until the first call fills it. After that, every caller gets the same
	 * 16-hex-character string (8 random bytes) for the life of this bean.
	 */
	private String systemRandomKey = "";
	/**
	 * Synchronized so that two concurrent first calls cannot each generate a key and return
	 * different values.
	 */
	@Override
	public synchronized String getSystemRandomStr() {
		if ("".equalsIgnoreCase(systemRandomKey)) {
			systemRandomKey = Hex.toHexString(GMSSLRandomUtils.generateRandom(8));
		}
		return systemRandomKey;
	}

	@Override
	public Result getVerifyCode(HttpServletResponse response, HttpSession session) {
		// The image is 116x36 pixels, with 4 code characters and 20 interference lines.
		LineCaptcha lineCaptcha = CaptchaUtil.createLineCaptcha(116, 36, 4, 20);

		lineCaptcha.getImageBase64();
		// The expected code is kept in the session under "code" for a later request to compare
		// against. Each call replaces the previous code.
		session.setAttribute("code", lineCaptcha.getCode());

		try {
			// These headers stop browsers and proxies from caching the image, so the picture
			// always matches the code just stored in the session.
			response.setDateHeader("Expires", 0);
			response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
			response.addHeader("Cache-Control", "post-check=0, pre-check=0");
			response.setHeader("Pragma", "no-cache");
			// The body is the Base64 text of the image, not raw image bytes, hence text/plain.
			response.setContentType("text/plain;charset=UTF-8");
			OutputStream outs = response.getOutputStream();
			// false leaves the response stream open for the container to close.
			IoUtil.write(outs, false, lineCaptcha.getImageBase64().getBytes());
			return Result.success();
		} catch (IOException e) {
			log.error("获取验证码失败，", e);
			return Result.fail(ErrorEnum.GET_SERVER_VERIFY_CODE_FAILED.getErrorBean());
		}
	}

	@Override
	public Result userLogin(UserLoginVO userLoginVO, HttpSession session, String requestTime) {

		return null;
	}

	private Result judgeLoginCount(String userName, Object verifyCode) {

		return Result.success();
	}

	private Result checkPassword(String userPassword, UserEntity userDO, boolean isChange) {

		return Result.success(userPassword, null);
	}

	private boolean judgeNeedChangePassword(int userType, String passwdHash) {

		return false;
	}

	private Result checkUser(UserEntity userDO, String userName) {

		return Result.success();
	}

	private Result checkoutRequestTime(String requestTime) {

		return Result.success();
	}


	@Override
	public Result changePassword(ChangePasswdVO vo, String requestTime) {
		return Result.success();
	}

	@Override
	public Result userLogout() {
		return null;
	}

	private void deleteCacheSessionId(Subject subject) {
		// This cache maps a username to the deque of its session ids. The name must match the one
		// used by SessionUtils callers.
		Cache<String, Deque<Serializable>> cache = cacheManager.getCache("shiro-kickout-session");
		Session session  = subject.getSession();
		String username = (String) subject.getPrincipal();
		Serializable sessionId = session.getId();
		SessionUtils.removeCacheSession(username, sessionId, cache);

		// 标记该 session 已被踢出
		Session kickoutSession = sessionManager.getSession(new DefaultSessionKey(sessionId));
		if (null != kickoutSession) {
			kickoutSession.setAttribute("kickout", true);
		}
	}

	private void putCacheUserSession() {
		Subject subject = SecurityUtils.getSubject();
		Cache<String, Deque<Serializable>> cache = cacheManager.getCache("shiro-kickout-session");

		SessionUtils.saveAndKickoutSession(cache, false, sessionManager, subject);
	}
}
