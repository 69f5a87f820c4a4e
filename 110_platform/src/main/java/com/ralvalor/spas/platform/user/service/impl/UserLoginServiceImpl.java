/*
 * Issues captchas and handles login, password change and logout against the user table, using
 * Shiro caches to track failed attempts and per-user sessions. Login and password change both
 * check a client-supplied millisecond timestamp first. They then look up the user, apply the
 * failure lockout and compare a SHA-256 hex digest of the submitted password with the stored one.
 * The captcha code travels through the HTTP session: getVerifyCode stores it under "code" and
 * userLogin consumes it, so a new captcha must be fetched before each login attempt. The
 * "login-fail-count" cache holds a deque of failure timestamps per user name; checkPassword
 * appends to it and judgeLoginCount prunes and counts it. The "shiro-kickout-session" cache is
 * written on login and cleared on logout.
 */
package com.ralvalor.spas.platform.user.service.impl;

import cn.hutool.captcha.CaptchaUtil;
import cn.hutool.captcha.LineCaptcha;
import cn.hutool.core.io.IoUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import com.ralvalor.pki.gmssl.core.utils.GMSSLRandomUtils;
import com.ralvalor.spas.common.core.bean.Result;
import com.ralvalor.spas.common.core.enums.ErrorEnum;
import com.ralvalor.spas.platform.auth.bean.Operator;
import com.ralvalor.spas.platform.auth.utils.OperatorUtil;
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
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.crypto.hash.Sha256Hash;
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

	/**
	 * Supplies the two named caches the methods here share: per-user failure timestamps and
	 * per-user session ids.
	 */
	@Autowired
	private CacheManager cacheManager;

	/**
	 * Used on logout to find the live session by its id so it can be flagged.
	 */
	@Autowired
	private SessionManager sessionManager;

	/**
	 * 锁定期内允许的登录失败次数
	 */
	private static final int MAX_LOGIN_COUNT = 5;

	/**
	 * 登录失败锁定期
	 */
	private static final long LOCK_MILLIS = 30 * 60 * 1000L;

	/**
	 * 请求时间与服务器时间允许的偏差
	 */
	private static final long REQUEST_TIME_VALID_MILLIS = 5 * 60 * 1000L;

	/**
	 * 初始密码的SHA-256摘要，初始密码见README，首次登录前须修改
	 */
	private static final String INITIAL_PASSWORD_HASH = "af7b3972e6833f3a20fa1febfba8822e51c52181a1e5eccfbbdb51a3234a8f7d";

	private String systemRandomKey = "";

	/**
	 * Synchronized so two concurrent first calls cannot each generate a different key and
	 * overwrite the other; the 8 random bytes become a 16-character hex string that is reused for
	 * every later call.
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
		// Image of 116 by 36 pixels with 4 code characters and 20 interference lines.
		LineCaptcha lineCaptcha = CaptchaUtil.createLineCaptcha(116, 36, 4, 20);

		lineCaptcha.getImageBase64();
		// The code stays on the server in the HTTP session, where userLogin reads it and then
		// removes it.
		session.setAttribute("code", lineCaptcha.getCode());

		try {
			// These headers stop browsers and proxies from caching the response, so each request
			// shows the current code.
			response.setDateHeader("Expires", 0);
			response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
			response.addHeader("Cache-Control", "post-check=0, pre-check=0");
			response.setHeader("Pragma", "no-cache");
			response.setContentType("text/plain;charset=UTF-8");
			OutputStream outs = response.getOutputStream();
			// The body is the Base64 text of the image rather than binary image bytes, matching
			// the text/plain content type.
			IoUtil.write(outs, false, lineCaptcha.getImageBase64().getBytes());
			return Result.success();
		} catch (IOException e) {
			log.error("获取验证码失败，", e);
			return Result.fail(ErrorEnum.GET_SERVER_VERIFY_CODE_FAILED.getErrorBean());
		}
	}

	@Override
	public Result userLogin(UserLoginVO userLoginVO, HttpSession session, String requestTime) {
		// Rejects the request before any session or database access when the timestamp is missing,
		// not numeric, or more than five minutes from server time.
		Result result = checkoutRequestTime(requestTime);
		if (!result.isSuccess()) {
			return result;
		}
		String userName = userLoginVO.getUserName();
		// 验证码只能使用一次，取出后即从 session 中移除
		Object verifyCode = session.getAttribute("code");
		session.removeAttribute("code");
		// The lockout check runs before the missing-captcha check, so a locked user gets the
		// lockout error whether or not a code was issued.
		result = judgeLoginCount(userName, verifyCode);
		if (!result.isSuccess()) {
			return result;
		}
		// The comparison ignores case, and a null submitted code simply fails it; a wrong code is
		// not recorded as a login failure.
		if (!verifyCode.toString().equalsIgnoreCase(userLoginVO.getVerifyCode())) {
			log.error("用户 {} 登录验证码错误", userName);
			return Result.fail(ErrorEnum.VERIFY_CODE_IS_ERROR.getErrorBean());
		}

		// Exact match on user name; selectOne expects at most one matching row.
		UserEntity userDO = userMapper.selectOne(new LambdaQueryWrapper<UserEntity>().eq(UserEntity::getUserName, userName));
		// An unknown name gets the same error as a wrong password, and no failure is recorded
		// because there is no entity to record it under.
		result = checkUser(userDO, userName);
		if (!result.isSuccess()) {
			return result;
		}
		// On success the result data carries the computed hex digest, which is reused below for
		// the initial-password check and as the Shiro credential.
		result = checkPassword(userLoginVO.getPassword(), userDO, false);
		if (!result.isSuccess()) {
			return result;
		}
		// By now checkPassword has already cleared the failure history, so being sent to change
		// the initial password does not count as a failure.
		if (judgeNeedChangePassword(userDO.getUserType(), (String) result.getData())) {
			log.info("用户 {} 使用初始密码登录，须先修改密码", userName);
			return Result.fail(ErrorEnum.NEED_CHANGE_PASSWORD.getErrorBean());
		}

		// 凭据已在上面校验，Realm 只记下登录身份
		Subject subject = SecurityUtils.getSubject();
		subject.login(new UsernamePasswordToken(userName, (String) result.getData()));
		// Runs only after subject.login succeeds and stores the operator together with the
		// permission strings returned for this login name.
		OperatorUtil.setOperator(new Operator(userName, functionMapper.selectFunctionByLoginName(userName)));
		// Runs after login so that the subject passed on to SessionUtils is the authenticated one.
		putCacheUserSession();
		log.info("用户 {} 登录成功", userName);
		return Result.success();
	}

	/**
	 * Counts failures from the last 1,800,000 ms after dropping older timestamps from the cached
	 * deque, and refuses the attempt at five or more. Example: with failures at minutes 0 to 4,
	 * all five still count at minute 10. Once now passes 30 minutes plus 1 ms, lockStart moves
	 * past the minute-0 entry, which is removed, leaving 4, and the attempt proceeds.
	 */
	private Result judgeLoginCount(String userName, Object verifyCode) {
		// 锁定期内登录失败次数达到上限时拒绝登录
		Cache<String, Deque<Long>> cache = cacheManager.getCache("login-fail-count");
		Deque<Long> failTimes = cache.get(userName);
		if (null != failTimes) {
			long lockStart = System.currentTimeMillis() - LOCK_MILLIS;
			failTimes.removeIf(failTime -> failTime < lockStart);
			// Because the test is greater-or-equal, the fifth recorded failure already blocks the
			// next attempt.
			if (failTimes.size() >= MAX_LOGIN_COUNT) {
				log.error("用户 {} 登录失败次数过多，已锁定", userName);
				return Result.fail(ErrorEnum.LOGIN_COUNT_EXCEEDED.getErrorBean());
			}
		}
		// 未获取验证码或验证码已使用
		if (null == verifyCode) {
			log.error("用户 {} 登录时 session 中无验证码", userName);
			return Result.fail(ErrorEnum.VERIFY_CODE_IS_ERROR.getErrorBean());
		}
		return Result.success();
	}

	/**
	 * A blank password fails as a missing parameter and does not count toward lockout. Otherwise
	 * the digest is compared with the stored value, ignoring case. A mismatch appends the current
	 * time to that user's failure deque, creating the deque on the first failure. A match removes
	 * the user's failure history. isChange only selects which error code is returned.
	 */
	private Result checkPassword(String userPassword, UserEntity userDO, boolean isChange) {
		if (StringUtils.isBlank(userPassword)) {
			return Result.fail(ErrorEnum.MISSING_REQUIRED_PARAMETERS.getErrorBean());
		}
		String passwdHash = new Sha256Hash(userPassword).toHex();
		Cache<String, Deque<Long>> cache = cacheManager.getCache("login-fail-count");
		if (!passwdHash.equalsIgnoreCase(userDO.getPassword())) {
			// 记录失败时间，供登录次数判断
			Deque<Long> failTimes = cache.get(userDO.getUserName());
			if (null == failTimes) {
				failTimes = new ConcurrentLinkedDeque<>();
			}
			failTimes.add(System.currentTimeMillis());
			// Written back so that a newly created deque enters the cache.
			cache.put(userDO.getUserName(), failTimes);
			log.error("用户 {} 密码错误", userDO.getUserName());
			return Result.fail((isChange ? ErrorEnum.OLD_PASSWORD_IS_ERROR : ErrorEnum.USER_NAME_OR_PASSWORD_IS_ERROR).getErrorBean());
		}
		// A correct password erases all counted failures, so the lockout counts only failures
		// since the last success that fall inside the window.
		cache.remove(userDO.getUserName());
		return Result.success(passwdHash, null);
	}

	private boolean judgeNeedChangePassword(int userType, String passwdHash) {
		// 仍为初始密码时须先修改
		return INITIAL_PASSWORD_HASH.equalsIgnoreCase(passwdHash);
	}

	private Result checkUser(UserEntity userDO, String userName) {
		if (null == userDO) {
			log.error("用户 {} 不存在", userName);
			return Result.fail(ErrorEnum.USER_NAME_OR_PASSWORD_IS_ERROR.getErrorBean());
		}
		return Result.success();
	}

	/**
	 * Accepts only plain digit strings, read as epoch milliseconds; null, empty, signed or decimal
	 * values fail isDigits. The difference is taken as an absolute value, so the time may be ahead
	 * of or behind the server. Example: with server time 1,000,000, a value of 700,000 differs by
	 * exactly 300,000 and is accepted, while 699,999 is rejected.
	 */
	private Result checkoutRequestTime(String requestTime) {
		if (!NumberUtils.isDigits(requestTime)) {
			log.error("请求时间缺失或格式错误：{}", requestTime);
			return Result.fail(ErrorEnum.MISSING_REQUIRED_PARAMETERS.getErrorBean());
		}
		if (Math.abs(System.currentTimeMillis() - Long.parseLong(requestTime)) > REQUEST_TIME_VALID_MILLIS) {
			log.error("请求时间 {} 不在有效期内", requestTime);
			return Result.fail(ErrorEnum.REQUEST_TIME_IS_INVALID.getErrorBean());
		}
		return Result.success();
	}


	/**
	 * Steps run in this order: timestamp, non-blank new password, user exists, lockout, old
	 * password, update. No logged-in subject is needed; the old password is the gate, and a wrong
	 * one counts toward the same lockout as login.
	 */
	@Override
	public Result changePassword(ChangePasswdVO vo, String requestTime) {
		Result result = checkoutRequestTime(requestTime);
		if (!result.isSuccess()) {
			return result;
		}
		if (StringUtils.isBlank(vo.getNewPassword())) {
			return Result.fail(ErrorEnum.MISSING_REQUIRED_PARAMETERS.getErrorBean());
		}
		UserEntity userDO = userMapper.selectOne(new LambdaQueryWrapper<UserEntity>().eq(UserEntity::getUserName, vo.getUserName()));
		result = checkUser(userDO, vo.getUserName());
		if (!result.isSuccess()) {
			return result;
		}
		// 修改密码时同样受登录失败锁定限制（此处无验证码）
		result = judgeLoginCount(vo.getUserName(), "");
		if (!result.isSuccess()) {
			return result;
		}
		result = checkPassword(vo.getOldPassword(), userDO, true);
		if (!result.isSuccess()) {
			return result;
		}
		// A fresh entity holding only the id and the new digest is written by id, not the row that
		// was loaded.
		UserEntity update = new UserEntity();
		update.setId(userDO.getId());
		// Stored in the same SHA-256 hex form that checkPassword compares against.
		update.setPassword(new Sha256Hash(vo.getNewPassword()).toHex());
		userMapper.updateById(update);
		log.info("用户 {} 修改密码成功", vo.getUserName());
		return Result.success();
	}

	@Override
	public Result userLogout() {
		Subject subject = SecurityUtils.getSubject();
		// A subject that is not authenticated is left alone and still gets a success result.
		if (subject.isAuthenticated()) {
			// Runs before logout, while the subject still has its principal and session.
			deleteCacheSessionId(subject);
			subject.logout();
		}
		return Result.success();
	}

	private void deleteCacheSessionId(Subject subject) {
		// The same cache that putCacheUserSession writes on login.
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
