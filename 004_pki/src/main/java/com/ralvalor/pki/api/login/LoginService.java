package com.ralvalor.pki.api.login;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.login.UserVO;

import javax.servlet.http.HttpServletRequest;

/**
 * Administrator login and logout.
 */
public interface LoginService {
    /**
     * 管理员登录
     * @param userVO
     * @param request
     * @return
     * @throws Exception
     */
    Result login(UserVO userVO, HttpServletRequest request) throws Exception;

    /**
     * 登出
     *
     * @return
     */
    Result logout();

    /**
     *
     * 无证书登录
     * @return
     */
    Result loginWithNoCert(UserVO userVO, HttpServletRequest request) throws Exception;


    /**
     *
     * 测试token
     * @return
     */
    Result test();

    /**
     * Generates a random value and returns it inside a Result.
     */
    Result generateRandom();

    /**
     * Overload that logs in from an access token alone, without the request the other login needs.
     */
    Result login(String accessToken);
}
