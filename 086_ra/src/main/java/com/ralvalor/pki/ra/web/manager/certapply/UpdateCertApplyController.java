/*
 * Serves REST endpoints for certificate update applications: reading one by apply number,
 * submitting a new one, and modifying an existing one. The GET and the modifying POST share the
 * path /v1/user/cert/apply/update/{applyNo} and differ only by HTTP method. Each handler validates
 * input and copies the request into an UpdateApplyDTO for UpdateApplyService, then unwraps the
 * returned Result. The two write handlers save one audit record per returned Result, success or
 * failure, using the sign from the AuditSignBean argument; validation failures return before any
 * audit is written.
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
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;
import com.ralvalor.pki.ra.service.manager.certapply.UpdateApplyService;
import com.ralvalor.pki.ra.web.manager.certapply.bean.UpdateApplyReq;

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
public class UpdateCertApplyController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The only business dependency of the controller; every handler delegates its work to this
     * service and reacts only to the Result it returns.
     */
    @Autowired
    UpdateApplyService updateApplyService;

    @Autowired
    AuditLogService auditLogService;

    /**
     * 获取更新证书申请详情
     * @param applyNo
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/user/cert/apply/update/{applyNo}", method = {RequestMethod.GET})
    public Object getUpdateCertApplyInfo(@PathVariable String applyNo, HttpServletResponse resp) {
        logger.info("UpdateCertApplyController.getUpdateCertApplyInfo>>>>>>applyNo:" + applyNo);

        // Stops blank numbers, for example whitespace-only path values, before any lookup.
        if (StringUtils.isBlank(applyNo)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        Result result;

        // The service call is guarded so that any exception is logged with its stack trace and
        // turned into the generic internal-error response instead of escaping the handler.
        try {
            result = updateApplyService.getUpdateApplyInfo(applyNo);
        } catch (Exception e) {
            logger.error("获取更新证书申请详情异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // On failure the Result's own error is written through resp, and the info payload is
        // withheld.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("UpdateCertApplyController.getUpdateCertApplyInfo>>>>>>result:" + JsonUtils.object2Json(result));

        // Only the info part of the Result is sent back as the response body.
        return result.getInfo();
    }

    /**
     * 发起用户证书更新申请
     * @param updateApplyReq
     * @param bindResult
     * @param resp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/apply/update", method = {RequestMethod.POST})
    public Object insertUserCertUpdateApply(@Valid @RequestBody UpdateApplyReq updateApplyReq, BindingResult bindResult, AuditSignBean bean, HttpServletResponse resp) {
        logger.info("UpdateCertApplyController.insertUserCertUpdateApply>>>>>>updateApplyReq:" + JsonUtils.object2Json(updateApplyReq));

        // Validation does not throw because a BindingResult follows the @Valid argument, so the
        // handler must check it here. It answers with the illegal-parameter error, and no audit
        // record is written for such a request.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                // The joined errors lose their final comma, so errors on fields a and b log as
                // "a=msgA,b=msgB".
                logger.info("发起更新证书申请时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        UpdateApplyDTO updateApplyDTO = new UpdateApplyDTO();
        // Copies properties with matching names from request to DTO; a request field with no
        // matching DTO property is silently not passed on.
        BeanUtils.copyProperties(updateApplyReq, updateApplyDTO);
        // Not wrapped in try/catch, so an exception here skips both the audit record and the
        // response logic below.
        Result result = updateApplyService.insertUserCertUpdateApply(null, updateApplyDTO, false, false);

        StringBuilder logContent = new StringBuilder();

        // The audit text grows in a fixed order: outcome and subject, then any service-supplied
        // log content, then the failure reason. For subject CN=test, extra text ",x" and message m
        // it reads "发起用户证书更新申请【失败】，证书主体=CN=test,x，失败原因=m".
        if (!result.isSuccess()) {

            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("发起用户证书更新申请【失败】，证书主体=").append(updateApplyReq.getCertDn());

            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }

            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            // Saved before the error response is built, so rejected submissions still leave an
            // audit record.
            auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }

        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("发起用户证书更新申请【成功】，证书主体=").append(updateApplyReq.getCertDn());

        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }

        // Success uses the same SUBMIT_APPLY operator type as failure and differs only in result
        // id and text.
        auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent.toString(), logResult, bean.getSign());

        logger.info("UpdateCertApplyController.insertUserCertUpdateApply>>>>>>result:" + JsonUtils.object2Json(result));

        return result.getInfo();
    }

    /**
     * 更新用户证书更新申请
     * @param applyNo 申请编号
     * @param updateApplyReq
     * @param bindResult
     * @param resp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/apply/update/{applyNo}", method = {RequestMethod.POST})
    public Object updateUserCertUpdateApply(@PathVariable String applyNo, @Valid @RequestBody UpdateApplyReq updateApplyReq, BindingResult bindResult, AuditSignBean bean, HttpServletResponse resp) {
        logger.info("UpdateCertApplyController.updateUserCertUpdateApply>>>>>>applyNo:" + applyNo + " updateApplyReq:" + JsonUtils.object2Json(updateApplyReq));

        // Same in-method validation handling as the submit handler, with a message naming the
        // modify action.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("修改更新证书申请时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        UpdateApplyDTO updateApplyDTO = new UpdateApplyDTO();
        BeanUtils.copyProperties(updateApplyReq, updateApplyDTO);
        // The target apply number comes from the path and is passed separately from the body DTO.
        Result result = updateApplyService.updateUserCertUpdateApply(null, applyNo, updateApplyDTO, false);

        StringBuilder logContent = new StringBuilder();

        if (!result.isSuccess()) {

            int logResult = AuditLogResultEnum.FAIL.id;
            // The failure text here includes the service's log content between the subject and the
            // reason, in the same order as the submit handler.
            logContent.append("修改用户更新证书【失败】，申请编号=").append(applyNo)
                    .append("，证书主体=" + updateApplyReq.getCertDn());
                    
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }

            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            // Modifications are audited under UPDATE_APPLY rather than SUBMIT_APPLY, in both
            // branches.
            auditLogService.save(AuditLogOperatorTypeEnum.UPDATE_APPLY.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }

        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("修改用户更新证书【成功】，申请编号=").append(applyNo)
                .append("，证书主体=" + updateApplyReq.getCertDn());

        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }

        // One record per successful modification, written before the result is logged and
        // returned.
        auditLogService.save(AuditLogOperatorTypeEnum.UPDATE_APPLY.type, logContent.toString(), logResult, bean.getSign());

        logger.info("UpdateCertApplyController.updateUserCertUpdateApply>>>>>>result:" + JsonUtils.object2Json(result));

        return result.getInfo();
    }
}
