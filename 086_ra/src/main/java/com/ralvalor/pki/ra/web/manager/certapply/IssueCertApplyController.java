/*
 * Spring REST endpoints for issue-type certificate applications: fetch one application by its
 * number, create one, update one, and submit one request that fans out to many users. Each write
 * endpoint first rejects a failed bean validation, then copies the request into a DTO with
 * BeanUtils.copyProperties and hands it to IssueApplyService or BatchService. It then saves
 * exactly one audit record whose result id and text follow the outcome, signed with the value from
 * the injected AuditSignBean. Success returns only result.getInfo(). Errors are written through
 * HttpServletResponse by ErrorEnum.resp or Result.resp. No state is kept between requests beyond
 * the injected services.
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
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.manager.dto.TempInfoDTO;
import com.ralvalor.pki.ra.service.manager.certapply.BatchService;
import com.ralvalor.pki.ra.service.manager.certapply.IssueApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.bean.BatchResultOption;
import com.ralvalor.pki.ra.service.manager.certapply.thread.IssueApplyCallable;
import com.ralvalor.pki.ra.web.manager.certapply.bean.ApplyBatchInfoReq;
import com.ralvalor.pki.ra.web.manager.certapply.bean.IssueApplyReq;

import java.util.Map;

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
 * 证书申请信息表  签发信息提交
 */
@RestController
public class IssueCertApplyController {
    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    IssueApplyService issueApplyService;
    @Autowired
    AuditLogService auditLogService;
    /**
     * Runs the list of IssueApplyCallable tasks built by the batch endpoint and returns outcome
     * options keyed by integer, read there as 0 for success and 1 for failure.
     */
    @Autowired
    private BatchService batchService;

    /**
     * 获取证书申请详情
     * @param applyNo 申请编号
     * @return  applyInfo
     */
    @RequestMapping(value = "/v1/user/cert/apply/issue/{applyNo}", method = RequestMethod.GET)
    public Object getIssueCertApplyInfo(@PathVariable String applyNo, HttpServletResponse resp) {
        logger.info("IssueCertApplyController.getIssueCertApplyInfo>>>>>>applyNo:" + applyNo);
        // A null, empty or whitespace-only number is answered with MISSING_REQUIRED_PARAMETERS
        // before the service is called.
        if (StringUtils.isBlank(applyNo)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result;
        // Any exception from the lookup is logged with its stack trace and reported only as
        // SERVER_INTERNAL_EXCEPTION, so callers never see the service's own message for it.
        try {
            result = issueApplyService.getIssueApplyInfo(applyNo);
        }catch (Exception e){
            logger.error("获取签发证书申请详情异常",  e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // A non-success Result writes its own error through resp, so the service's specific error
        // code reaches the client instead of a generic one.
        if (!result.isSuccess()) {
            return result.resp(resp,result);
        }
        logger.info("IssueCertApplyController.getIssueCertApplyInfo>>>>>>result:"+ JsonUtils.object2Json(result));
        // Only the info payload is returned, not the Result wrapper around it.
        return result.getInfo();
    }

    /**
     * 证书签发申请--新增
     * @param issueApplyReq 签发信息
     * @param bindResult 验证结果
     * @param bean 管理员信息
     * @param resp HttpServletResponse
     * @return Object
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/apply/issue", method = RequestMethod.POST)
    public Object insertUserCertIssueApply(@Valid @RequestBody IssueApplyReq issueApplyReq,
                                           BindingResult bindResult, AuditSignBean bean,
                                           HttpServletResponse resp) {
        logger.info("IssueCertApplyController.insertUserCertIssueApply>>>>>>issueApplyReq:"
                + JsonUtils.object2Json(issueApplyReq));
        // Validation failures stop the request before any service call or audit record. The reason
        // string joins field errors as "field=message" pairs, for example two errors give
        // "a=m1,b=m2" once substring drops the trailing comma. It is only built when warn logging
        // is enabled.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=")
                            .append(item.getDefaultMessage()).append(",");
                }
                logger.info("发起签发证书申请时请求参数非法，原因：[{}]",
                        content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        IssueApplyDTO issueApplyDTO = new IssueApplyDTO();
        // Only properties whose names and types match on both sides are copied, so request fields
        // the DTO lacks are silently dropped.
        BeanUtils.copyProperties(issueApplyReq,issueApplyDTO);
        // Unlike the update endpoint, this call has no try/catch, so an exception thrown here
        // leaves the method before any audit record is saved.
        Result result = issueApplyService
            .insertUserCertIssueApply(null, issueApplyDTO, false, false);

        StringBuilder logContent = new StringBuilder();
        // On failure the audit text is the fixed failure phrase, then any service-supplied log
        // content, then the error bean's message. It is saved with the FAIL result id and the
        // operator's sign before the error response is written.
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("发起用户证书签发申请【失败】");
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent.toString(),
                logResult, bean.getSign());
            return result.resp(resp,result);
        }
        // The success record carries the same optional service log content but no reason. It is
        // saved before the payload is returned, so the audit entry exists even if serialising the
        // response later fails.
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("发起用户证书签发申请【成功】");
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent.toString(),
            logResult,bean.getSign());
        logger.info("IssueCertApplyController.insertUserCertIssueApply>>>>>>result:"+ JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 证书签发申请--修改
     * @param applyNo 申请编号
     * @param issueApplyReq 签发信息
     * @param bindResult 验证信息
     * @param bean 管理员信息
     * @param resp HttpServletResponse
     * @return Object
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/apply/issue/{applyNo}", method = RequestMethod.POST)
    public Object updateUserCertIssueApply(@PathVariable String applyNo,
                                           @Valid @RequestBody IssueApplyReq issueApplyReq, BindingResult bindResult,
                                           AuditSignBean bean, HttpServletResponse resp) {
        logger.info("IssueCertApplyController.updateUserCertIssueApply>>>>>>applyNo:"+applyNo+" issueApplyReq:"
                + JsonUtils.object2Json(issueApplyReq));
        // Same validation handling as the create endpoint, differing only in the logged message.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=")
                            .append(item.getDefaultMessage()).append(",");
                }
                logger.info("修改签发证书申请时请求参数非法，原因：[{}]",
                        content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        // Both the copy and the service call sit inside the try, so an exception from either
        // returns SERVER_INTERNAL_EXCEPTION with no audit record saved.
        try {
            IssueApplyDTO issueApplyDTO = new IssueApplyDTO();
            BeanUtils.copyProperties(issueApplyReq,issueApplyDTO);
            result = issueApplyService
                .updateUserCertIssueApply(null,applyNo, issueApplyDTO, false, false);
        }catch (Exception e){
            logger.error("修改签发证书申请详情异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        StringBuilder logContent = new StringBuilder();
        // The update audit text also records the path's application number and the certDn taken
        // from the request body, not from the stored application.
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("修改用户签发证书【失败】，申请编号=").append(applyNo)
                    .append("，证书主体=" + issueApplyReq.getCertDn());
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.UPDATE_APPLY.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp,result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("修改用户签发证书【成功】，申请编号=").append(applyNo)
                .append("，证书主体=" + issueApplyReq.getCertDn());
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        auditLogService.save(AuditLogOperatorTypeEnum.UPDATE_APPLY.type, logContent.toString(), logResult, bean.getSign());
        logger.info("IssueCertApplyController.updateUserCertIssueApply>>>>>>result:"+ JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 证书批量签发申请 --新增
     * @param applyBatchInfoReq 申请信息
     * @param bindResult 验证信息
     * @param bean 管理员信息
     * @param resp HttpServletResponse
     * @return Object
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/apply/issue/batch",method = RequestMethod.POST)
    public Object insertIssueApplyBatch(@Valid @RequestBody ApplyBatchInfoReq applyBatchInfoReq,
                                        BindingResult bindResult, AuditSignBean bean, HttpServletResponse resp){
        logger.info("IssueCertApplyController.insertIssueApplyBatch>>>>>>start");
        logger.debug("IssueCertApplyController.insertIssueApplyBatch>>>>>>applyBatchInfoReq:{}",
                JsonUtils.object2Json(applyBatchInfoReq));
        // Validation is checked before any task is built, so one invalid field rejects the whole
        // batch.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=")
                            .append(item.getDefaultMessage()).append(",");
                }
                logger.info("批量发起签发证书申请时请求参数非法，原因：[{}]",
                        content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // The shared application fields go into a single TempInfoDTO that builderCallableList
        // pairs with each entry of getUserIds() to make one task per user.
        TempInfoDTO tempInfoDTO = new TempInfoDTO();
        BeanUtils.copyProperties(applyBatchInfoReq,tempInfoDTO);
        Map<Integer,BatchResultOption> batchResult = batchService.execute(IssueApplyCallable.
                builderCallableList(tempInfoDTO,applyBatchInfoReq.getUserIds()));
        //success
        BatchResultOption successOption = batchResult.get(0);
        //failure
        BatchResultOption failureOption = batchResult.get(1);
        // An absent success or failure entry counts as zero. For 3 successes and 2 failures the
        // text reads 【成功】, 成功条数=3, 失败条数=2. Any success at all marks the whole batch as successful.
        String logContent = "批量发起用户证书签发申请"
                + (successOption!=null && successOption.getResultCount() > 0 ? "【成功】" : "【失败】")
                + "，成功条数="+ (successOption!=null ? successOption.getResultCount() : 0)
                + "，失败条数="+(failureOption!=null ? failureOption.getResultCount() : 0);
        Result result;
        // In a mixed batch the client gets a plain success, and the failed users appear only in
        // the audit counts.
        if(successOption!=null && successOption.getResultCount() > 0){
            result = Result.success();
            auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent,
                    AuditLogResultEnum.SUCCESS.id,bean.getSign());
            logger.debug("IssueCertApplyController.insertIssueApplyBatch>>>>>>result success:{}",JsonUtils.
                    object2Json(result));
            return result.getInfo();
        }
        // When nothing succeeded, the response comes from the failure entry's own Result, so the
        // batch service must put key 1 in the map in that case.
        result = failureOption.getResult();
        logger.info("IssueCertApplyController.insertIssueApplyBatch>>>>>>result failure:{}", JsonUtils.object2Json(result));
        auditLogService.save(AuditLogOperatorTypeEnum.SUBMIT_APPLY.type, logContent,
                AuditLogResultEnum.FAIL.id, bean.getSign());
        return result.resp(resp, result);
    }

}
