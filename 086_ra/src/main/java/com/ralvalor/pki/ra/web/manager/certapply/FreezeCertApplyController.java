/*
 * Handles freeze and unfreeze applications for user certificates. One GET looks up an application
 * by its apply number. Two POST handlers each validate their request body, copy it into a
 * FreezeApplyDTO, and submit it through the same FreezeApplyService.insertUserCertFreezeApply
 * call. The two POST flows differ only in the apply type set, the request field used as the
 * reason, and the audit text. Each writes one audit log entry on both failure and success, signed
 * with the sign carried by the AuditSignBean argument, before it returns.
 */
package com.ralvalor.pki.ra.web.manager.certapply;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ApplyTypeEnum;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dto.FreezeApplyDTO;
import com.ralvalor.pki.ra.service.manager.certapply.FreezeApplyService;
import com.ralvalor.pki.ra.web.manager.certapply.bean.FreezeApplyReq;
import com.ralvalor.pki.ra.web.manager.certapply.bean.UnFreezeApplyReq;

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

@RestController
public class FreezeCertApplyController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private FreezeApplyService freezeApplyService;

    @Autowired
    private AuditLogService auditLogService;

    /**
     * Returns the details of one freeze or unfreeze application. A blank applyNo is rejected as a
     * missing parameter, and a service exception becomes a server-internal-error response.
     */
    @RequestMapping(value = "/v1/user/cert/apply/freeze/{applyNo}", method = RequestMethod.GET)
    public Object getFreezeCertApplyInfo(@PathVariable String applyNo, HttpServletResponse resp) {
        logger.info("FreezeCertApplyController.getFreezeCertApplyInfo>>>>>>applyNo:{}", applyNo);
        //校验必需字段
        if (StringUtils.isBlank(applyNo)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        Result result;
        try {
            // 查询冻结/解冻证书申请详情
            result = freezeApplyService.getFreezeApplyInfo(applyNo);
        } catch (Exception e) {
            logger.error("获取冻结/解冻证书申请详情异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // An unsuccessful result is sent as an error response; a successful one is logged in full
        // and its info is returned.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("FreezeCertApplyController.getFreezeCertApplyInfo>>>>>>result:{}", JsonUtils.object2Json(result));
        return result.getInfo();
    }


    /**
     * 发起冻结证书申请
     *
     * @param freezeApplyReq req参数
     * @param bindResult     valid 结果
     * @param resp           response
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/apply/freeze", method = RequestMethod.POST)
    public Object insertUserCertFreezeApply(@Valid @RequestBody FreezeApplyReq freezeApplyReq, BindingResult bindResult,
                                            AuditSignBean bean,
                                            HttpServletResponse resp) {
        logger.info("FreezeCertApplyController.insertUserCertFreezeApply>>>>>>freezeApplyReq:" + JsonUtils.object2Json(freezeApplyReq));
        //校验请求参数
        if (bindResult.hasErrors()) {
            // Joins each field error as field=message with a trailing comma, which the substring
            // then drops. For example, errors on certDn and freezeReason give
            // "certDn=msg1,freezeReason=msg2". The request is rejected without calling the service
            // or writing an audit entry.
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("发起冻结证书申请时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        FreezeApplyDTO freezeApplyDTO = new FreezeApplyDTO();
        // copyProperties fills only DTO properties whose names match the request. The apply type
        // and reason are therefore set explicitly, with applyReason taken from freezeReason.
        BeanUtils.copyProperties(freezeApplyReq, freezeApplyDTO);
        freezeApplyDTO.setApplyType(ApplyTypeEnum.FREEZE_APPLY.id);
        freezeApplyDTO.setApplyReason(freezeApplyReq.getFreezeReason());
        // This call is not wrapped in a try, so an exception from the service leaves this method
        // without a mapped error response and without an audit entry.
        Result result = freezeApplyService.insertUserCertFreezeApply(null, freezeApplyDTO, false, false);

        StringBuilder logContent = new StringBuilder();

        // The failure audit text is the certificate subject, then any non-blank log content from
        // the service, then the error bean's message. This path uses getErrorBean() without a null
        // check, so a failed result is expected to carry one.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("发起用户证书冻结申请【失败】，证书主体=").append(freezeApplyReq.getCertDn());
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            // The failure is recorded as a SUBMIT_APPLY operation before the error response is
            // returned.
            auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        //记录操作日志
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("发起用户证书冻结申请【成功】，证书主体=").append(freezeApplyReq.getCertDn());
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent.toString(), logResult, bean.getSign());

        logger.info("FreezeCertApplyController.insertUserCertFreezeApply>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }





    /**
     * 发起解冻证书申请
     *
     * @param unFreezeApplyReq req参数
     * @param bindResult       valid 结果
     * @param resp             response
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/apply/unfreeze", method = RequestMethod.POST)
    public Object insertUserCertUnFreezeApply(@Valid @RequestBody UnFreezeApplyReq unFreezeApplyReq, BindingResult bindResult,
                                            AuditSignBean bean,
                                            HttpServletResponse resp) {
        logger.info("FreezeCertApplyController.insertUserCertFreezeApply>>>>>>unFreezeApplyReq:" + JsonUtils.object2Json(unFreezeApplyReq));
        //校验请求参数
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("发起解冻证书申请时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // Unfreeze reuses the freeze DTO and the same service method. The UNFREEZE_APPLY type is
        // what tells the two kinds of application apart, and the reason comes from unfreezeReason.
        FreezeApplyDTO freezeApplyDTO = new FreezeApplyDTO();
        BeanUtils.copyProperties(unFreezeApplyReq, freezeApplyDTO);
        freezeApplyDTO.setApplyType(ApplyTypeEnum.UNFREEZE_APPLY.id);
        freezeApplyDTO.setApplyReason(unFreezeApplyReq.getUnfreezeReason());
        Result result = freezeApplyService.insertUserCertFreezeApply(null, freezeApplyDTO, false, false);

        StringBuilder logContent = new StringBuilder();

        // This failure path mirrors the freeze handler: the audit text is the subject, any service
        // log content and the error message, and the entry is saved before the error response.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("发起用户证书解冻申请【失败】，证书主体=").append(unFreezeApplyReq.getCertDn());
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        //记录操作日志
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("发起用户证书解冻申请【成功】，证书主体=").append(unFreezeApplyReq.getCertDn());
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        // Success is recorded under the same SUBMIT_APPLY type as a freeze application. Only the
        // text records that this was an unfreeze.
        auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent.toString(), logResult, bean.getSign());

        logger.info("FreezeCertApplyController.insertUserCertFreezeApply>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }
}
