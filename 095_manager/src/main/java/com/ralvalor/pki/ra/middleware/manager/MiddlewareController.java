/*
 * Exposes three POST endpoints under /v1/middle/cert for issuing, confirming and updating
 * certificates, plus a GET on the issue path that only returns the current time. Each POST handler
 * takes the same path: reject failed bean validation with ILLEGAL_REQUEST_PARAMETER, pass the VO
 * and the sn from the AuditSignBean to MiddlewareService, then map the Result to the HTTP
 * response. A successful Result returns its info object as the body. A failure returns the
 * Result's ErrorEnum response or, when none is set, its error bean with status 400. Any exception
 * becomes SERVER_INTERNAL_EXCEPTION.
 */
package com.ralvalor.pki.ra.middleware.manager;

import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.middleware.manager.verify.MiddlewareHeaderVerify;
import com.ralvalor.pki.ra.service.manager.middleware.MiddlewareService;
import com.ralvalor.pki.ra.service.manager.middleware.bean.MiddlewareConfirmVO;
import com.ralvalor.pki.ra.service.manager.middleware.bean.MiddlewareIssueCertVO;
import com.ralvalor.pki.ra.service.manager.middleware.bean.MiddlewareUpdateCertVO;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handler return values are written straight to the response body, so the Object each method
 * returns (info, error bean or ErrorEnum response) is what the caller receives.
 */
@RestController
public class MiddlewareController {

    private static final Logger logger = LoggerFactory.getLogger(MiddlewareController.class);

    /**
     * The only service used here; the controller itself just validates, logs and maps results.
     */
    @Autowired
    private MiddlewareService middlewareService;

    @RequestMapping(value = "/v1/middle/cert/issue", method = RequestMethod.GET)
    public Result getResult() {
        return Result.success(System.currentTimeMillis());
    }

    /*
     1.1 签发证书
     @param:
        middlewareIssueCertVO：
        bindResult：入参校验结果
        bean：审计需要的实体
    @return:
     */
    @MiddlewareHeaderVerify
    @RequestMapping(value = "/v1/middle/cert/issue", method = RequestMethod.POST)
    public Object certIssue(@Validated @RequestBody MiddlewareIssueCertVO middlewareIssueCertVO,
                            BindingResult bindResult, AuditSignBean bean, HttpServletResponse  resp){
        // The whole VO is logged via toString at info level before validation, so rejected
        // requests are recorded too.
        logger.info("MiddlewareController.certIssue>>>>>>middlewareIssueCertVO = " + middlewareIssueCertVO.toString());
        //1.校验证书数据
        if (bindResult.hasErrors()) {
            // paramLog is only built inside this guard, so the field-error string costs nothing
            // when the level is off; the error response is returned either way.
            if (logger.isWarnEnabled()) {
                String paramLog = this.paramLog(bindResult);
                logger.info("中间件服务签发证书失败，原因：[{}]", paramLog);
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        //2.个人用户和企业用户的设备类型只能为1到4
        if ((middlewareIssueCertVO.getUserType() == 1 || middlewareIssueCertVO.getUserType() == 2 ) && middlewareIssueCertVO.getLicenseType() > 4){
            logger.info("{} 当为个人用户和企业用户时，设备类型范围为：1到4",middlewareIssueCertVO);
            return  ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            // The sn of the AuditSignBean is handed to the service with the request; the audit
            // bean is not read anywhere else here.
            Result result = middlewareService.certIssue(middlewareIssueCertVO, bean.getSn());
            // The outcome message is built only under this check, and on failure it reads
            // getErrorBean().getErrMsg(), so a failed Result must carry an error bean for this
            // line to work.
            if(logger.isDebugEnabled()){
                StringBuilder logContent = new StringBuilder();
                if(!result.isSuccess()){
                    logContent.append("中间件服务签发证书【失败】，证书DN=" + middlewareIssueCertVO.getCertDn()).
                            append("，失败原因=").append(result.getErrorBean().getErrMsg());
                }else{
                    logContent.append("中间件服务签发证书【成功】，证书DN="+middlewareIssueCertVO.getCertDn());
                }
                logger.info(logContent.toString());
            }
            if (result.isSuccess()) {
                return result.getInfo();
            } else {
                // Failures are mapped in order: a set ErrorEnum writes its own response; otherwise
                // the status is forced to 400 and the raw error bean becomes the body.
                ErrorEnum error = result.getError();
                if (error != null) {
                    return error.resp(resp);
                } else {
                    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                    return result.getErrorBean();
                }
            }
        } catch (Exception e) {
            // Catches anything thrown by the service, the logging or the result mapping, and
            // replaces the detail with SERVER_INTERNAL_EXCEPTION.
            logger.error("中间件服务签发证书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /*
     1.2 证书确认
     @param:
        middlewareConfirmVO：
        iBindingResult：入参校验结果
        bean：审计需要的实体
    @return:
     */
    @MiddlewareHeaderVerify
    @RequestMapping(value = "/v1/middle/cert/confirm", method = RequestMethod.POST)
    public Object certConfirm(@Validated @RequestBody MiddlewareConfirmVO middlewareConfirmVO,
                              BindingResult iBindingResult, AuditSignBean bean, HttpServletResponse resp){
        // Same flow as certIssue but without the userType/licenseType check; the log names the
        // confirmation by getSignSn instead of a DN.
        logger.info("MiddlewareController.certConfirm>>>>>>middlewareConfirmVO = " + middlewareConfirmVO.toString());
        //1.校验证书确认数据
        if (iBindingResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                String paramLog = this.paramLog(iBindingResult);
                logger.info("中间件服务证书确认失败，原因：[{}]", paramLog);
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            Result result = middlewareService.certConfirm(middlewareConfirmVO, bean.getSn());
            if(logger.isDebugEnabled()){
                StringBuilder logContent = new StringBuilder();
                if(!result.isSuccess()){
                    logContent.append("中间件服务确认签发证书【失败】 " + middlewareConfirmVO.getSignSn()).
                            append("，失败原因=").append(result.getErrorBean().getErrMsg());
                }else{
                    logContent.append("中间件服务确认签发证书【成功】 " + middlewareConfirmVO.getSignSn());
                }
                logger.info(logContent.toString());
            }
            if (result.isSuccess()) {
                return result.getInfo();
            } else {
                ErrorEnum error = result.getError();
                if (error != null) {
                    return error.resp(resp);
                } else {
                    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                    return result.getErrorBean();
                }
            }
        } catch (Exception e) {
            logger.error("中间件服务证书确认异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /*
     1.3 证书更新
     @param:
        middlewareUpdateCertVO：
        bindResult：入参校验结果
        bean：审计需要的实体
    @return:
     */
    @MiddlewareHeaderVerify
    @RequestMapping(value = "/v1/middle/cert/update", method = RequestMethod.POST)
    public Object certUpdate(@Validated @RequestBody MiddlewareUpdateCertVO middlewareUpdateCertVO,
                             BindingResult bindResult, AuditSignBean bean, HttpServletResponse resp){
        //validate cert resource
        if (bindResult.hasErrors()) {
            // Unlike the other two handlers, certUpdate logs nothing before validation; the DN
            // appears only in the guarded outcome message.
            if (logger.isWarnEnabled()) {
                String paramLog = this.paramLog(bindResult);
                logger.info("中间件服务更新证书失败，原因：[{}]", paramLog);
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            Result result = middlewareService.certUpdate(middlewareUpdateCertVO, bean.getSn());
            if(logger.isDebugEnabled()){
                StringBuilder logContent = new StringBuilder();
                if(!result.isSuccess()){
                    logContent.append("中间件服务更新证书【失败】 " + middlewareUpdateCertVO.getCertDn()).
                            append("，失败原因=").append(result.getErrorBean().getErrMsg());
                }else{
                    logContent.append("中间件服务更新证书【成功】 " + middlewareUpdateCertVO.getCertDn());
                }
                logger.info(logContent.toString());
            }
            if (result.isSuccess()) {
                return result.getInfo();
            } else {
                ErrorEnum error = result.getError();
                if (error != null) {
                    return error.resp(resp);
                } else {
                    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                    return result.getErrorBean();
                }
            }
        } catch (Exception e) {
            logger.error("中间件服务证书更新异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }


    /**
     * Joins field errors as field=message pairs separated by commas; global, non-field errors are
     * left out.
     */
    private String paramLog(BindingResult bindResult){
        StringBuilder content = new StringBuilder();
        for (FieldError item : bindResult.getFieldErrors()) {
            content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
        }
        // Drops the trailing comma: with errors on certDn and userType, "certDn=m1,userType=m2,"
        // becomes "certDn=m1,userType=m2".
        return content.substring(0,content.length()-1);
    }
}
