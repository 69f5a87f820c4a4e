/*
 * Exposes the administrator login endpoints: a GET that returns a challenge, a POST that submits a
 * signature, and a DELETE that logs out. Each handler only checks its input and delegates to
 * LoginService, turning a ServiceException into an internal-server-error response. The controller
 * keeps no state between calls, so pairing a challenge with a later signature is left to
 * LoginService.
 */
package com.ralvalor.pki.ca.securitymanager.web.login;

import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.securitymanager.service.login.LoginService;

import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LoginController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Resource
    private LoginService loginService;

    /**
     * 获取管理员登录挑战值
     *
     * @return challenge 挑战值
     */
    @RequestMapping (value = "/v1/login/challenge", method = RequestMethod.GET)
    public Object getChallenge(HttpServletResponse resp) {
        try {
            // The service's return value becomes the response body unchanged; only
            // ServiceException is caught, so other runtime exceptions reach the framework.
            return loginService.getChallenge();
        } catch (ServiceException e) {
            logger.error("获取登录挑战值失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 管理员登录系统
     *
     * @param req  认证结果
     * @return 管理员信息
     */
    @AuditSign
    @RequestMapping (value = "/v1/login", method = RequestMethod.POST)
    public Object login(@RequestBody Map<String, String> req,
                        AuditSignBean bean, HttpServletRequest request, HttpServletResponse resp) {


        String sign;
        // Short-circuit evaluation means sign is assigned only when req is non-null and non-empty;
        // a missing, empty or whitespace-only value such as {"sign":"  "} is rejected as an
        // illegal parameter before the service is called.
        if (null == req || req.isEmpty() || StringUtils.isBlank(sign = req.get("sign"))) {
            if (logger.isDebugEnabled()) {
                logger.debug("管理员登录系统失败，原因：请求参数为空 [sn={},keyAlg={}]", bean.getSn(), bean.getKeyAlg());
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            // A non-success Result is turned into its own error response; on success only its info
            // part becomes the body.
            Result result = loginService.login(sign,bean);
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (ServiceException e) {
            logger.error("管理员系统登录失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 管理员退出系统
     */
    @AuditSign
    @RequestMapping (value = "/v1/logout", method = RequestMethod.DELETE)
    public Object logout(AuditSignBean bean, HttpServletResponse resp) {

        try {
            loginService.logout(bean);
            // Returning null leaves the response body empty on a successful logout.
            return null;
        } catch (ServiceException e) {
            logger.error("管理员退出系统失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }
}
