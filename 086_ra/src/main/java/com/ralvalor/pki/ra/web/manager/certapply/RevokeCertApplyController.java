/*
 * Serves REST endpoints for certificate revocation applications: reading one by apply number,
 * submitting a new one, and changing an existing one. Each handler logs the request and checks its
 * input. It then copies the body into a RevokeApplyDTO and passes it to RevokeApplyService, which
 * returns a Result. A failed Result becomes the HTTP error through result.resp, and a successful
 * one is answered with result.getInfo(). The two write handlers store one audit record for each
 * service call that returns, signed with the AuditSignBean argument; requests rejected by
 * validation leave no audit record.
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
import com.ralvalor.pki.ra.manager.dto.RevokeApplyDTO;
import com.ralvalor.pki.ra.service.manager.certapply.RevokeApplyService;
import com.ralvalor.pki.ra.web.manager.certapply.bean.RevokeApplyReq;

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
public class RevokeCertApplyController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Shared by all three handlers; every read and write in this controller goes through this
     * service.
     */
    @Autowired
    RevokeApplyService revokeApplyService;

    @Autowired
    AuditLogService auditLogService;

    /**
     * 获取证书撤销申请详情
     * @param applyNo
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/user/cert/apply/revoke/{applyNo}", method = {RequestMethod.GET})
    public Object getRevokeCertApplyInfo(@PathVariable String applyNo, HttpServletResponse resp) {
        logger.info("RevokeCertApplyController.getRevokeCertApplyInfo>>>>>>applyNo:" + applyNo);

        // A blank number, such as one made only of whitespace, is rejected before the service is
        // reached.
        if (StringUtils.isBlank(applyNo)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        Result result;

        // Only this read handler wraps its service call. Any exception is logged with its stack
        // trace and becomes the generic internal-error response, while the write handlers let
        // exceptions propagate.
        try {
            result = revokeApplyService.getRevokeApplyInfo(applyNo);
        } catch (Exception e) {
            logger.error("获取撤销证书申请详情异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // A failed Result carries its own error, which resp writes to the servlet response; the
        // payload is not returned in that case.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("RevokeCertApplyController.getRevokeCertApplyInfo>>>>>>result:" + JsonUtils.object2Json(result));

        // On success the body is only the info part of the Result, not the wrapper with its
        // success flag.
        return result.getInfo();
    }

    /**
     * 发起用户证书撤销申请
     * @param revokeApplyReq
     * @param bindResult
     * @param resp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/apply/revoke", method = {RequestMethod.POST})
    public Object insertUserCertRevokeApply(@Valid @RequestBody RevokeApplyReq revokeApplyReq, BindingResult bindResult, AuditSignBean bean, HttpServletResponse resp) {
        logger.info("RevokeCertApplyController.insertUserCertRevokeApply>>>>>>revokeApplyReq:" + JsonUtils.object2Json(revokeApplyReq));

        // Because a BindingResult directly follows the @Valid argument, Spring does not throw on
        // validation failure. The handler checks the errors itself and answers with the
        // illegal-parameter error.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                // Field errors are joined as "field=message," and the last comma is cut off, so
                // errors on fields a and b log as "a=msgA,b=msgB".
                logger.info("发起撤消证书申请时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        RevokeApplyDTO revokeApplyDTO = new RevokeApplyDTO();
        // Copies same-named properties from the request into the DTO, so a request field reaches
        // the service only if RevokeApplyDTO has a matching property.
        BeanUtils.copyProperties(revokeApplyReq, revokeApplyDTO);
        // Exceptions thrown here are not caught, so they leave the handler before any audit record
        // is written.
        Result result = revokeApplyService.insertUserCertRevokeApply(null, revokeApplyDTO, false, false);

        StringBuilder logContent = new StringBuilder();

        // The audit text is built in a fixed order: outcome and certificate subject, then any
        // extra text from result.getLogContent(), and on failure the error message last. With
        // subject CN=test, no extra text and message m, it reads
        // "发起用户证书撤销申请【失败】，证书主体=CN=test，失败原因=m".
        if (!result.isSuccess()) {

            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("发起用户证书撤销申请【失败】，证书主体=").append(revokeApplyReq.getCertDn());

            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }

            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            // The record is saved before the error response is produced, so failed submissions are
            // audited too.
            auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }

        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("发起用户证书撤销申请【成功】，证书主体=").append(revokeApplyReq.getCertDn());

        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }

        // Success is audited under the same SUBMIT_APPLY type as failure; only the result id and
        // the text differ.
        auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent.toString(), logResult, bean.getSign());

        logger.info("RevokeCertApplyController.insertUserCertRevokeApply>>>>>>result:" + JsonUtils.object2Json(result));

        return result.getInfo();
    }

    /**
     * 更新用户证书撤销申请
     * @param applyNo 申请编号
     * @param revokeApplyReq
     * @param bindResult
     * @param resp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/apply/revoke/{applyNo}", method = {RequestMethod.POST})
    public Object updateUserCertRevokeApply(@PathVariable String applyNo, @Valid @RequestBody RevokeApplyReq revokeApplyReq, BindingResult bindResult, AuditSignBean bean, HttpServletResponse resp) {
        logger.info("RevokeCertApplyController.updateUserCertRevokeApply>>>>>>applyNo:" + applyNo + " revokeApplyReq:" + JsonUtils.object2Json(revokeApplyReq));

        // Same validation handling as the submit handler, with its own log message.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("更新撤销证书申请时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        RevokeApplyDTO revokeApplyDTO = new RevokeApplyDTO();
        BeanUtils.copyProperties(revokeApplyReq, revokeApplyDTO);
        // The apply number from the path is passed to the service separately from the body DTO.
        Result result = revokeApplyService.updateUserCertRevokeApply(null, applyNo, revokeApplyDTO, false);

        StringBuilder logContent = new StringBuilder();

        if (!result.isSuccess()) {

            int logResult = AuditLogResultEnum.FAIL.id;
            // This failure text holds only apply number, subject and reason; the service's log
            // content is not added here.
            logContent.append("修改用户撤销证书【失败】，申请编号=").append(applyNo)
                    .append("，证书主体=" + revokeApplyReq.getCertDn())
                    .append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.UPDATE_APPLY.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }

        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("修改用户撤销证书【成功】，申请编号=").append(applyNo)
                .append("，证书主体=" + revokeApplyReq.getCertDn());
        // Changes are audited under UPDATE_APPLY, not SUBMIT_APPLY, for both outcomes.
        auditLogService.save(AuditLogOperatorTypeEnum.UPDATE_APPLY.type, logContent.toString(), logResult, bean.getSign());
        logger.info("RevokeCertApplyController.updateUserCertRevokeApply>>>>>>result:" + JsonUtils.object2Json(result));

        return result.getInfo();
    }
}
