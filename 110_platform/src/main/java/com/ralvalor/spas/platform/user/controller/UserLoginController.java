/*
 * Exposes the HTTP endpoints for the login flow: fetching a verify-code image, logging in,
 * changing the password and logging out. Each endpoint returns the Result that UserLoginService
 * produces, except the verify-code endpoint after a success. Only login and the verify-code
 * request receive the HTTP session. Any state the service keeps for the user between those two
 * requests must travel in that session.
 */
package com.ralvalor.spas.platform.user.controller;

import com.ralvalor.spas.common.core.bean.Result;
import com.ralvalor.spas.platform.user.bean.ChangePasswdVO;
import com.ralvalor.spas.platform.user.bean.UserLoginVO;
import com.ralvalor.spas.platform.user.service.UserLoginService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Each handler hands its request to loginService. The client's request time comes in the
 * "requestTime" header (milliseconds since the epoch).
 */
@RestController
@Slf4j
@AllArgsConstructor
public class UserLoginController {

    private final UserLoginService loginService;

    @GetMapping(value = "/v1/user/verify/code")
    public Result<?> getLoginVerifyCode(HttpSession session, HttpServletResponse response) {
        // The service writes the image to the response stream. On success, returning null leaves
        // the response to that output rather than writing a JSON body. On failure, the Result goes
        // back to the client.
        Result<?> result = loginService.getVerifyCode(response, session);
        // 验证码图片已写入响应体
        return result.isSuccess() ? null : result;
    }

    @PostMapping(value = "/v1/user/login")
    public Result<?> userLogin(@RequestBody UserLoginVO userLoginVO, HttpServletRequest request, HttpServletResponse response, HttpSession session) {

        // If the client sends no requestTime header, getHeader gives null, and that null goes to
        // the service unchanged.
        return loginService.userLogin(userLoginVO, session, request.getHeader("requestTime"));
    }


    @PutMapping(value = "/v1/user/pwd/modify")
    public Result<?> changePassword(@RequestBody ChangePasswdVO changePasswdVO, HttpServletRequest request, HttpServletResponse response) {

        // Unlike login, this call gets no HttpSession. The service has only the VO and the header
        // value to work with.
        return loginService.changePassword(changePasswdVO, request.getHeader("requestTime"));
    }


    @DeleteMapping(value = "/v1/user/logout")
    public Result<?> userLogout(HttpServletResponse response) {
        // Logout receives nothing from the request. Whatever it ends comes from state the service
        // reaches by itself.
        return loginService.userLogout();
    }




}
