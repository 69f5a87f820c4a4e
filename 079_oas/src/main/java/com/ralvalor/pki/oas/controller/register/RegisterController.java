/*
 * Handles POST /api/v1/register. A blank client_name, or a grant_types value other than the
 * client-credentials type, gets status 400 and an INVALID_CLIENT_METADATA body. Otherwise the
 * request goes to RegisterService. A failed Result also becomes a 400 body carrying the service's
 * error code, while success returns the Result's info object as the response body.
 */
package com.ralvalor.pki.oas.controller.register;

import com.ralvalor.pki.oas.common.bean.Result;
import com.ralvalor.pki.oas.common.enums.ErrorCode;
import com.ralvalor.pki.oas.common.enums.GRANT_TYPE;
import com.ralvalor.pki.oas.controller.BaseController;
import com.ralvalor.pki.oas.service.register.RegisterService;
import com.ralvalor.pki.oas.vo.RegisterReq;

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
public class RegisterController extends BaseController {
    private final static Logger log = LoggerFactory.getLogger(RegisterController.class);

    @Autowired
    RegisterService registerService;


    @PostMapping("/register")
    public Object register(@RequestBody RegisterReq registerReq
                           ,HttpServletResponse resp) {
        //校验参数
        if (StringUtils.isBlank(registerReq.getClient_name())) {
            log.error("client_name 为空.");
            resp.setStatus(400);
            return super.buildErrorResp(ErrorCode.INVALID_CLIENT_METADATA);
        }
        //校验grant_type
        if (!StringUtils.equals(registerReq.getGrant_types(), GRANT_TYPE.CLIENT_CREDENTIALS.type)) {
            log.error("服务器不支持的 grant_type[{}].", registerReq.getGrant_types());
            resp.setStatus(400);
            return super.buildErrorResp(ErrorCode.INVALID_CLIENT_METADATA);
        }

        // Only requests that pass both checks reach the service, which handles duplicate names and
        // key creation.
        Result result = registerService.register(registerReq);
        if (result.isNotSuccess()) {
            resp.setStatus(400);
            return super.buildErrorResp(result.getErrorCode());
        }
        return result.getInfo();
    }
}
