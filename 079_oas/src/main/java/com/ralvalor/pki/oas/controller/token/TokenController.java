/*
 * Handles POST /api/v1/token. If grant_type, scope, client_id or sign is blank, it answers 401
 * with a WWW-Authenticate header and an INVALID_REQUEST body. Otherwise it delegates to
 * TokenService and maps a failure to 500 for SERVER_INTERNAL_EXCEPTION and to 400 for any other
 * code. On success it returns the Result's info.
 */
package com.ralvalor.pki.oas.controller.token;

import com.ralvalor.pki.oas.common.bean.Result;
import com.ralvalor.pki.oas.common.enums.ErrorCode;
import com.ralvalor.pki.oas.controller.BaseController;
import com.ralvalor.pki.oas.service.token.TokenService;
import com.ralvalor.pki.oas.vo.TokenReq;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1")
public class TokenController extends BaseController {

    private final static Logger log = LoggerFactory.getLogger(TokenController.class);


    @Autowired
    TokenService tokenService;


    @PostMapping("/token")
    public Object token(HttpServletResponse response, @RequestBody TokenReq tokenReq) {
        // The checks short-circuit left to right, so the first blank field ends the request.
        if (null == tokenReq
                || StringUtils.isBlank(tokenReq.getGrant_type())
                || StringUtils.isBlank(tokenReq.getScope())
                || StringUtils.isBlank(tokenReq.getClient_id())
                || StringUtils.isBlank(tokenReq.getSign())) {
            log.error("缺少必须的参数:{}", tokenReq.toString());
            return super.buildUnAuthotizedResp(ErrorCode.INVALID_REQUEST, response);
        }

        Result result = tokenService.token(tokenReq);

        if (result.isNotSuccess()) {
            ErrorCode errorCode = result.getErrorCode();
            if (errorCode.code == ErrorCode.SERVER_INTERNAL_EXCEPTION.code) {
                response.setStatus(500);
            } else {
                response.setStatus(400);
            }
            return super.buildErrorResp(errorCode);
        }


        return result.getInfo();
    }
}
