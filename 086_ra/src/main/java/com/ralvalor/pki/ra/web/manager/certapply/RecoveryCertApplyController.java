/*
 * REST endpoints for certificate recovery applications: fetch one application by its number and
 * create a new one through RecoveryApplyService. The create endpoint rejects failed bean
 * validation, copies the request into a RecoveryApplyDTO, calls the service, and saves one
 * SUBMIT_APPLY audit record signed from the injected AuditSignBean. Success returns
 * result.getInfo(). Failures are written through HttpServletResponse by ErrorEnum or Result.resp.
 */
package com.ralvalor.pki.ra.web.manager.certapply;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dto.RecoveryApplyDTO;
import com.ralvalor.pki.ra.service.manager.certapply.RecoveryApplyService;
import com.ralvalor.pki.ra.web.manager.certapply.bean.RecoveryApplyReq;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 证书申请信息表  提交恢复申请
 */
@RestController
public class RecoveryCertApplyController {
    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    AuditLogService auditLogService;
    @Autowired
    RecoveryApplyService recoveryApplyService;

    /**
     * 获取证书申请详情
     * @param applyNo 申请编号
     * @return  applyInfo
     */
    @RequestMapping(value = "/v1/user/cert/apply/recovery/{applyNo}", method = RequestMethod.GET)
    public Object getRecoveryCertApplyInfo(@PathVariable String applyNo, HttpServletResponse resp) {
        logger.info("RecoveryCertApplyController.getRecoveryCertApplyInfo>>>>>>applyNo:"+applyNo);
        // A blank application number is refused with MISSING_REQUIRED_PARAMETERS before the
        // service is called.
        if (StringUtils.isBlank(applyNo)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // The initial empty Result never reaches the checks below: it is either replaced by the
        // service's Result or the catch returns first.
        Result result = new Result();
        try {
            result = recoveryApplyService.getRecoveryApplyInfo(applyNo);
        }catch (Exception e){
            logger.error("获取恢复证书申请详情异常",  e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            // The service's own error is passed through so the client sees its specific code.
            return result.resp(resp,result);
        }
        logger.info("RecoveryCertApplyController.getRecoveryCertApplyInfo>>>>>>result:"+JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 证书恢复申请--新增
     * @param recoveryApplyReq 恢复信息
     * @param bindResult 验证结果
     * @param bean 管理员信息
     * @param resp HttpServletResponse
     * @return Object
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/apply/recovery", method = RequestMethod.POST)
    public Object insertUserCertRecoveryApply(@Valid @RequestBody RecoveryApplyReq recoveryApplyReq,
                                           BindingResult bindResult, AuditSignBean bean,
                                           HttpServletResponse resp) {
        logger.info("RecoveryCertApplyController.insertUserCertRecoveryApply>>>>>>recoveryApplyReq:"
            + JsonUtils.object2Json(recoveryApplyReq));
        // Field errors are joined as "field=message" pairs with the trailing comma removed, and
        // the reason is only assembled when warn logging is enabled. The request is rejected
        // either way.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=")
                            .append(item.getDefaultMessage()).append(",");
                }
                logger.info("发起恢复证书申请时请求参数非法，原因：[{}]",
                        content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        RecoveryApplyDTO recoveryApplyDTO = new RecoveryApplyDTO();
        BeanUtils.copyProperties(recoveryApplyReq,recoveryApplyDTO);
        // This call has no try/catch, so an exception skips the audit record and propagates out of
        // the controller.
        Result result = recoveryApplyService.insertUserCertRecoveryApply(null, recoveryApplyDTO,false);

        StringBuilder logContent = new StringBuilder();
        // The failure text records the request's certDn and any service log content. The reason
        // here is taken from the error enum's desc rather than from an error bean.
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("发起用户证书恢复申请【失败】，证书主体=")
                    .append(recoveryApplyReq.getCertDn());
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getError().desc);
            auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp,result);
        }
        // The success record uses the same layout minus the reason and is saved before the info
        // payload is returned.
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("发起用户证书恢复申请【成功】，证书主体=")
                .append(recoveryApplyReq.getCertDn());
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent.toString(), logResult, bean.getSign());
        logger.info("RecoveryCertApplyController.insertUserCertRecoveryApply>>>>>>result:"+ JsonUtils.object2Json(result));
        return result.getInfo();
    }

}
