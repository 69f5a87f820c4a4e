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
 * Every handler returns Result.success() with no data and leaves the request, response, session
 * and loginService untouched.
 */
@RestController
@Slf4j
@AllArgsConstructor
public class UserLoginController {

    private final UserLoginService loginService;

    @GetMapping(value = "/v1/user/verify/code")
    public Result<?> getLoginVerifyCode(HttpSession session, HttpServletResponse response) {

        return Result.success();
    }

    @PostMapping(value = "/v1/user/login")
    public Result<?> userLogin(@RequestBody UserLoginVO userLoginVO, HttpServletRequest request, HttpServletResponse response, HttpSession session) {

        return Result.success();
    }


    /**
     * Clients must send PUT here.
     */
    @PutMapping(value = "/v1/user/pwd/modify")
    public Result<?> changePassword(@RequestBody ChangePasswdVO changePasswdVO, HttpServletRequest request, HttpServletResponse response) {

        return Result.success();
    }


    /**
     * Clients must send DELETE here.
     */
    @DeleteMapping(value = "/v1/user/logout")
    public Result<?> userLogout(HttpServletResponse response) {
        return Result.success();
    }




}
