/*
 * Serves the manager login endpoints: a login challenge looked up by signing certificate serial, a
 * certificate-based login, logout and a status query, each handing its work to AdminLoginService.
 * Login checks the bound body, works out the client IP from proxy headers, calls the service, then
 * writes one SYSTEM_LOGIN audit record for success or failure before it answers. Logout writes an
 * audit record only when a current operator exists, and it ends the Shiro subject in every case.
 * Failures are answered through the Result or ErrorEnum resp helpers; successes return the
 * Result's info object.
 */
package com.ralvalor.pki.ra.web.manager.login;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.service.manager.login.AdminLoginService;
import com.ralvalor.pki.ra.web.manager.login.bean.AdminLoginReq;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @className AdminLoginController
 */
@RestController
public class AdminLoginController {

    private final  Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private AdminLoginService adminLoginService;

    @Autowired
    private AuditLogService auditLogService;

    /**
     * Both audit records below take the SN and sign from the AuditSignBean parameter, not from the
     * SN in the request body.
     */
    @AuditSign
    @RequestMapping(value = "/v1/login/manager", method = RequestMethod.POST)
    public Object login(@Valid @RequestBody AdminLoginReq adminLoginReq, BindingResult bindingResult, AuditSignBean bean, HttpServletRequest request, HttpServletResponse resp){

        logger.info("AdminLoginController.login>>>>>>" + JsonUtils.object2Json(adminLoginReq));
        // Because BindingResult directly follows the @Valid body, constraint failures are
        // collected here instead of thrown, so a blank cardNo, signData or sn is answered with
        // ILLEGAL_REQUEST_PARAMETER and the service is never called.
        if(adminLoginReq == null || bindingResult.hasErrors()){
            logger.info("请求参数错误:" + bindingResult.getAllErrors().toString());
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // The IP is resolved before the service call because managerLogin takes it as an argument.
        String clientIpAddress = getClientIpAddress(request);
        logger.info("客户端的ip地址为：" + clientIpAddress);

        // 执行登录逻辑

        Result result = adminLoginService.managerLogin(adminLoginReq.getCardNo(), adminLoginReq.getSn(), adminLoginReq.getSignData(), clientIpAddress,bean);
        StringBuilder logContent = new StringBuilder();
        // On failure the audit text gets the service's error message, so a failed Result is
        // expected to carry an ErrorBean; the same Result is then written to the response.
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("管理员登录系统【失败】，证书SN=").append(bean.getSn()).append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.SYSTEM_LOGIN.type, logContent.toString(),logResult , bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("管理员登录系统【成功】，证书SN=").append(bean.getSn());
        auditLogService.save(AuditLogOperatorTypeEnum.SYSTEM_LOGIN.type, logContent.toString(),logResult ,bean.getSign());
        return result.getInfo();
    }

    /**
     * 获取登录挑战值
     *
     * @param signSn
     * @return java.lang.Object
     */
    @RequestMapping(value = "/v1/login/challenge/{signSn}", method = RequestMethod.GET)
    public Object getChallenge(@PathVariable String signSn, HttpServletResponse resp) {
        logger.info("AdminLoginController.getChallenge>>>>>> signSn " + signSn);
        // isBlank treats null, empty and whitespace-only serials alike.
        if (StringUtils.isBlank(signSn)) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result = adminLoginService.generateChallenge(signSn);
        if(!result.isSuccess()){
            return  result.resp(resp, result);
        }

        return result.getInfo();
    }

    @AuditSign
    @RequestMapping(value = "/v1/logout", method = RequestMethod.GET)
    public void logout(AuditSignBean bean) {
        logger.info("LoginController.logout>>>>>>start!");
        Operator operator = OperatorUtil.getOperator();
        // An audit record needs a logged-in operator, but the subject logout below runs either
        // way, so logout without a session still completes.
        if (null != operator && null != operator.getCurrUser()) {
            logger.info("========== " + operator.getCurrUser());
            // The session's sessionId attribute is read only for the log line.
            String sessionId =(String) SecurityUtils.getSubject().getSession().getAttribute("sessionId");
            logger.info( "LoginController.logout>>>>>>sessionId:" + sessionId);
            StringBuilder logContent = new StringBuilder();
            logContent.append("管理员退出系统【成功】，证书SN=").append(bean.getSn());
            auditLogService.save(AuditLogOperatorTypeEnum.SYSTEM_LOGIN.type, logContent.toString(),AuditLogResultEnum.SUCCESS.id , bean.getSign());
        }
        SecurityUtils.getSubject().logout();
        logger.info("LoginController.logout>>>>>>no login user");
    }

    @RequestMapping(path = "/v1/login/soft/stauts", method = RequestMethod.GET)
    public Object getSoftStatus(HttpServletResponse response) {
        // The service result is returned as is, with no success check and no use of the response.
        return adminLoginService.getSoftStatus();
    }

    protected String getClientIpAddress(HttpServletRequest request) {
        String clientIp = request.getHeader("x-forwarded-for");

        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("Proxy-Client-IP");
        }
        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("WL-Proxy-Client-IP");
        }
        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getRemoteAddr();
        }
        return clientIp;
    }

}
