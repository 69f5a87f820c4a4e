/*
 * Exposes the RA's HTTP endpoints for user certificate applications: listing and reviewing
 * applications, checking DNs and serial numbers, issuing certificates by security card, P10
 * request or keystore, downloading the issued files, and managing the default container. Every
 * handler follows the same shape. It checks parameters and answers with an ErrorEnum response on
 * bad input, then delegates to CertApplyService and maps any thrown exception to
 * SERVER_INTERNAL_EXCEPTION. A failed Result is written through result.resp, and otherwise only
 * result.getInfo() is returned. Handlers marked @AuditSign also write an audit entry through
 * AuditLogService with the request's signature, for both the success and failure paths. The
 * issuing handlers that produce files stream a zip straight into the servlet response and return
 * null.
 */
package com.ralvalor.pki.ra.web.manager.certapply;

import com.ralvalor.ca.utils.SdkP10Utils;
import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.config.Container;
import com.ralvalor.pki.ra.core.util.file.ZipUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.manager.sdk.cmp.CertLifeCycleManager;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;
import com.ralvalor.pki.ra.web.manager.certapply.bean.CheckInfoReq;
import com.ralvalor.pki.ra.web.manager.certapply.bean.ErrorMsgReq;
import com.ralvalor.pki.ra.web.manager.certapply.bean.IssueByUkeyReq;
import com.ralvalor.pki.ra.web.manager.certapply.bean.NameCheckReq;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class CertApplyController {

    /**
     * Created per instance from the runtime class, so log lines carry this controller's class
     * name.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Every endpoint except parserDnFromP10 delegates its real work to this service; the
     * controller only validates, logs and shapes the response.
     */
    @Autowired
    CertApplyService certApplyService;

    @Autowired
    CaBusinessManager caBusinessManager;

    @Autowired
    CertLifeCycleManager certLifeCycleManager;

    @Autowired
    AuditLogService auditLogService;

    /**
     * Used only by genErrorMsgContent, which drops the cached CA transaction id for an application
     * after an error response has been sent.
     */
    @Autowired
    RaSdkCache raSdkCache;

    /**
     * 分页查询证书申请列表
     * @param userName 申请证书的用户名
     * @param userType 申请用户类型
     * @param applyStatus 申请状态
     * @param pageNo 页码
     * @param pageSize 每页条数
     */
    @RequestMapping(value = "/v1/user/cert/apply", method = RequestMethod.GET)
    public Object listUserCertApply(@RequestParam(value = "userName", required = false) String userName,
                                    @RequestParam(value = "userType", required = false) Integer userType,
                                    @RequestParam(value = "applyStatus", required = false) Integer applyStatus,
                                    @RequestParam(value = "userCA", required = false) String userCA,
                                    @RequestParam("pageNo") int pageNo,
                                    @RequestParam("pageSize") int pageSize,
                                    @RequestParam(value = "startTime", required = false) String startTime,
                                    @RequestParam(value = "endTime", required = false) String endTime,
                                    HttpServletResponse resp) {
        logger.info("CertApplyController.listUserCertApply>>>>>>userName:{}, userType:{}, applyStatus:{}, userCA:{}, pageNo:{}, pageSize:{},startTime:{},endTime:{}",
                userName, userType, applyStatus, userCA, pageNo, pageSize, startTime, endTime);
        // Any user type outside 1 to 3, including a missing one, reaches the service as 0. For
        // example, userType=5 becomes 0, and userType=2 passes through unchanged.
        if (userType == null ||
                userType != 1 && userType != 2
                && userType != 3) {
            userType = 0;
        }
        // Only statuses 1 to 11 pass through; null, 0, 12 or negative values are all sent on as 0.
        if (applyStatus == null || applyStatus < 1 ||
                applyStatus > 11) {
            applyStatus = 0;
        }
        // Page numbers are clamped to start at 1, so pageNo=0 or -3 asks for the first page;
        // pageSize is passed on unchanged.
        if (pageNo <= 0) {
            pageNo = 1;
        }

        Result result = null;
        try {
            // startTime and endTime go to the service as raw strings; no parsing or range check
            // happens here.
            result = certApplyService.listUserApply(userCA, userName, userType, applyStatus, pageNo, pageSize
                    , startTime, endTime );
        } catch (Exception e) {
            logger.error("分页查询证书申请列表异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // A failed Result is written out through its own resp helper, so the service's error code
        // reaches the client instead of a generic one.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("CertApplyController.listUserCertApply>>>>>>result:{}", JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 审核证书申请
     * @param applyNo 申请编号
     * @param checkInfoReq 审核信息
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/apply/check/{applyNo}", method = RequestMethod.PUT)
    public Object checkUserCertApply(@PathVariable String applyNo
                                   , @Valid @RequestBody CheckInfoReq checkInfoReq
                                   , BindingResult bindResult
                                   , AuditSignBean bean
                                   , HttpServletResponse resp) {
        logger.info("CertApplyController.checkUserCertApply>>>>>>applyNo:" + applyNo
                + " checkInfoReq:" + JsonUtils.object2Json(checkInfoReq));

        // Runs before the BindingResult check, so a blank path number or a body without pass is
        // rejected whether or not bean validation flagged it.
        if(StringUtils.isBlank(applyNo) || checkInfoReq == null || checkInfoReq.getPass() == null) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // Collects every field error into one log line before rejecting; the substring drops the
        // trailing comma, so "pass=must not be null," is logged as "pass=must not be null".
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("审核证书申请时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        Result result = null;
        try {
            // Only applyType, pass and checkInfo come from the body; the second argument is always
            // null and the final flag always false for this route.
            result = certApplyService.checkUserCertApply(applyNo, null, checkInfoReq.getApplyType(), checkInfoReq.getPass(), checkInfoReq.getCheckInfo(), false);
        } catch (Exception e) {
            logger.error("审核证书申请异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 记录日志
        StringBuilder logContent = new StringBuilder();
        // The failure audit text is built as prefix, application number, the service's optional
        // logContent, then the error message, and it is saved before the error response is
        // written.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("审核员审核申请【失败】，审核申请编号=").append(applyNo);
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.AUDIT_APPLY.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        // The success entry is saved only after the service reports success, and it carries the
        // same optional logContent as the failure path.
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("审核员审核申请【成功】，审核申请编号=").append(applyNo);
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        auditLogService.save(AuditLogOperatorTypeEnum.AUDIT_APPLY.type, logContent.toString(), logResult, bean.getSign());

        logger.info("CertApplyController.checkUserCertApply>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    @RequestMapping(value = "/v1/user/cert/apply/baseDn", method = RequestMethod.GET)
    public Object getRaBaseDn(HttpServletResponse resp) {
        logger.info("CertApplyController.getRaBaseDn>>>>>>start");
        Result result = null;
        try {
            result = certApplyService.getRaBaseDn();
        } catch (Exception e) {
            // Unlike most handlers here, the exception is not logged; it is only mapped to the
            // internal-exception response.
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("CertApplyController.getRaBaseDn>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }


    @RequestMapping(value = "/v1/user/cert/apply/tempBaseDn/{tempNo}", method = RequestMethod.GET)
    public Object getBaseDn(@PathVariable String tempNo,
                            HttpServletResponse resp) {
        logger.info("CertApplyController.getBaseDn>>>>>>tempNo:" + tempNo);
        // A blank template number is rejected before any service call.
        if (StringUtils.isBlank(tempNo)) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result = null;
        try {
            result = certApplyService.getBaseDn(tempNo);
        } catch (Exception e) {
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("CertApplyController.getBaseDn>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    @RequestMapping(value = "/v1/user/cert/apply/verifyDN", method = RequestMethod.GET)
    public Object verifyUserCertApplyDn(@RequestParam("certDn") String certDn
                                      , @RequestParam(value = "tempBaseDn", required = false) String tempBaseDn
                                      , @RequestParam("userId") long userId
                                      , @RequestParam(value = "applyNo", required = false) String applyNo
                                      , HttpServletResponse resp) {
        logger.info("CertApplyController.verifyUserCertApplyDn>>>>>>certDn:" + certDn + " userId:" + userId
                +" applyNo:"+applyNo);
        // userId is a primitive long, so 0 stands in for "missing" and is rejected along with a
        // blank DN.
        if(StringUtils.isBlank(certDn) || userId == 0) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        Result result = null;
        try {
            // 校验用户输入dn基础信息与模板是否一致
            if (StringUtils.isNotBlank(tempBaseDn)) {
                // The suffix check ignores case on both sides. For example, certDn
                // "CN=user01,O=Org,C=CN" with tempBaseDn "o=org,c=cn" passes to the service, while
                // tempBaseDn "O=Other,C=CN" fails at once with CERT_DN_NOT_END_WITH_TEMP_BASE_DN
                // and the service is never called.
                if (!certDn.toLowerCase().endsWith(tempBaseDn.toLowerCase())) {
                    result = Result.failure(ErrorEnum.CERT_DN_NOT_END_WITH_TEMP_BASE_DN);
                } else {
                    result = certApplyService.verifyUserCertApplyDn(certDn, userId, applyNo);
                }
            } else {
                // Without a template base DN the suffix check is skipped and only the service-side
                // check applies; applyNo may be null here too.
                result = certApplyService.verifyUserCertApplyDn(certDn, userId, applyNo);
            }
        } catch (Exception e) {
            logger.error("验证证书申请DN有效性异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("CertApplyController.verifyUserCertApplyDn>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    @RequestMapping(value = "/v1/user/cert/apply/verify", method = RequestMethod.GET)
    public Object verifyUserCertApplyBySignSn(@RequestParam("signSn") String signSn,
                                          @RequestParam("applyType") int applyType, HttpServletResponse resp) {
        logger.info("CertApplyController.verifyUserCertApplyBySignSn>>>>>>signSn:" + signSn);
        // The serial number must be non-blank before the apply type is even checked.
        if(StringUtils.isBlank(signSn)) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // Only apply types 2 to 6 are accepted here; type 1 is rejected along with every value
        // outside that range.
        if(applyType != 2 && applyType != 3
                && applyType != 4 && applyType != 5
                && applyType != 6) {
            return ErrorEnum.CERT_APPLY_TYPE_IS_ERROR.resp(resp);
        }

        Result result = null;
        try {
            result = certApplyService.verifyUserCertApply(signSn, applyType);
        } catch (Exception e) {
            logger.error("验证是否存在相同sn的证书申请异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("CertApplyController.verifyUserCertApplyBySignSn>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 获取申请记录
     * @param applyNo 申请编号
     */
    @RequestMapping(value = "/v1/user/cert/apply/record/{applyNo}", method = RequestMethod.GET)
    public Object listApplyRecord(@PathVariable String applyNo
                                , HttpServletResponse resp) {
        logger.info("CertApplyController.listApplyRecord>>>>>>applyNo:" + applyNo);
        // Application records are read only for a non-blank number; the service result's info is
        // returned as is.
        if(StringUtils.isBlank(applyNo)) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        Result result = null;
        try {
            result = certApplyService.listApplyRecord(applyNo);
        } catch (Exception e) {
            logger.error("获取申请记录异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("CertApplyController.listApplyRecord>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 通过安全卡签发证书
     * @param applyType   1-签发，2-更新，4-恢复
     * @param applyNo     申请编号
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/issue/ukey/{applyType}/{applyNo}", method = RequestMethod.POST)
    public Object genUserCertByUkey(@PathVariable int applyType,
                                    @PathVariable String applyNo,
                                    @Valid @RequestBody IssueByUkeyReq issueByUkeyReq,
                                    BindingResult bindResult,
                                    AuditSignBean bean,
                                    HttpServletResponse resp) {
        logger.info("CertApplyController.genUserCertByUkey>>>>>>applyNo:" + applyNo + " issueByUkeyReq:" + JsonUtils.object2Json(issueByUkeyReq));
        // A blank number gives MISSING_REQUIRED_PARAMETERS here, while the review endpoint answers
        // ILLEGAL_REQUEST_PARAMETER for the same case.
        if(StringUtils.isBlank(applyNo)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("通过安全卡签发证书时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // 证书申请非签发、更新、恢复不支持
        if (applyType != 1 && applyType != 2 && applyType != 4) {
            return ErrorEnum.CERT_APPLY_TYPE_IS_ERROR.resp(resp);
        }
        // The signing P10 comes in the JSON body as text; if it is null, getBytes below throws
        // inside the try and ends as the internal-exception response.
        String userP10Str = issueByUkeyReq.getSignP10Str();

        Result result = null;
        try {
            // The string is turned to bytes with the platform default charset. In the
            // certFormatType position this call passes 1, and its ninth argument is 1, where the
            // P10 route passes 2.
            result = certApplyService.issueUserCert(null, null, 1, applyType, applyNo, null, issueByUkeyReq.getCardNo(), userP10Str.getBytes(), 1, false, false, null, null);
        } catch (Exception e) {
            logger.error("通过安全卡签发证书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 记录日志
        String applyTypeStr = null;
        // The default branch cannot be reached after the check above; it only keeps applyTypeStr
        // non-null for the log text.
        switch (applyType) {
            case 1:
                applyTypeStr = "签发申请";
                break;
            case 2:
                applyTypeStr = "更新申请";
                break;
            case 4:
                applyTypeStr = "恢复申请";
                break;
            default:
                applyTypeStr = " ";
        }
        StringBuilder logContent = new StringBuilder();
        // The failure entry for this route carries the application number, type label and error
        // message, but not the service's logContent.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("以安全卡签发证书【失败】，申请编号=").append(applyNo)
                    .append("，申请类型=").append(applyTypeStr)
                    .append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("以安全卡签发证书【成功】，申请编号=").append(applyNo).append("，申请类型=").append(applyTypeStr);
        auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());

        logger.info("CertApplyController.genUserCertByUkey>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 通过安全卡签发证书-响应
     * @param applyNo 申请编号
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/issue/ukey/{applyNo}", method = RequestMethod.GET)
    public Object genUserCertByRespUkey(@PathVariable String applyNo
            , AuditSignBean bean
            , HttpServletResponse resp) {

        // This is the response half of the security-card flow. It calls issueUserCertResp with the
        // same application number used by genUserCertByUkey.
        logger.info("CertApplyController.genUserCertByRespUkey>>>>>>applyNo:" + applyNo);
        if(StringUtils.isBlank(applyNo)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        Result result = null;
        try {
            result = certApplyService.issueUserCertResp(applyNo, null, false);
        } catch (Exception e) {
            logger.error("通过安全卡签发证书-响应-异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 记录审计日志
        StringBuilder logContent = new StringBuilder();
        // The audit layout matches the other response step: the application number, the optional
        // service logContent and, on failure, the error message.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("签发证书响应【失败】，申请编号=").append(applyNo);
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("签发证书响应【成功】，申请编号=").append(applyNo);
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());
        logger.info("CertApplyController.genUserCertByRespUkey>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 通过P10签发证书，成功时证书压缩包直接写入响应
     * @param applyType 申请类型
     * @param certFormatType 证书格式
     * @param applyNo 申请编号
     * @param cmf P10文件
     * @param certDn 证书DN
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/issue/p10", method = RequestMethod.POST)
    public Object genUserCertByP10(@RequestParam("applyType") int applyType,
                             @RequestParam("certFormatType") int certFormatType,
                             @RequestParam("applyNo") String applyNo,
                             @RequestParam(value = "keyIndex", required = false) Integer keyIndex,
                             @RequestParam(value = "priKeyPwd", required = false) String priKeyPwd,
                             @RequestPart(value = "cmf", required = false) MultipartFile cmf,
                             @RequestParam(value = "certDn", required = false) String certDn,
                             AuditSignBean bean,
                             HttpServletResponse resp) throws Exception {

        logger.info("CertApplyController.genUserCertByP10>>>>>>applyType:{} applyNo:{} certDn:{}",applyType,applyNo,certDn);

        // The application number is the only field checked for blankness up front; certDn and the
        // file are optional at this point.
        if(StringUtils.isBlank(applyNo)) {
            logger.warn("[CertApplyController#genUserCertByP10] req param [applyNo] is null.");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        // The apply type must be 1, 2 or 4, and the format 4, 5 or 6 (P7B, BKS, PEM per the log
        // text); either one failing gives CERT_APPLY_TYPE_IS_ERROR.
        if((applyType != 1 && applyType != 2 && applyType != 4)
                || (certFormatType != 4 && certFormatType != 5 && certFormatType != 6)) {
            logger.warn("[CertApplyController#genUserCertByP10] applyType是3-撤销证书申请 或者 证书签发类型不属于 4-P7B，5-BKS，6-PEM");
            return ErrorEnum.CERT_APPLY_TYPE_IS_ERROR.resp(resp);
        }

        byte[] p10FileBytes = null;
        // The uploaded file is optional and stays null when absent; an IOException while reading
        // it propagates out of the handler rather than becoming an ErrorEnum response.
        if (cmf != null){
            try {
                p10FileBytes = cmf.getBytes();
            } catch (IOException e) {
                throw new IOException() ;
            }
        }

        // Only issuance (type 1) needs a non-empty P10 file; updates (2) and recoveries (4) may
        // send none and pass null or empty bytes to the service.
        if(applyType == 1 && (p10FileBytes == null || p10FileBytes.length == 0)) {
            logger.info("申请书申请P10文件为空");
            return ErrorEnum.ISSUE_APPLY_P10_FILE_IS_EMPTY.resp(resp);
        }
        // BKS格式签发时校验密钥索引和私钥密码
        if(certFormatType == 5 && applyType ==1){
            if (keyIndex == null) {
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
            if ((1 == CommonVariable.getIsHsm() || 3 ==  CommonVariable.getIsHsm())&& StringUtils.isBlank(priKeyPwd)) {
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
        }
        // extParam holds at most the certDn entry and is added only when the DN is non-blank;
        // otherwise the service receives an empty map, not null.
        Map<String,Object> extParam = new HashMap<>(4);
        if(StringUtils.isNotBlank(certDn)){
            extParam.put("certDn",certDn);
        }
        Result result = null;
        try {
            // The key index and password go through even for non-BKS formats; the service decides
            // whether to use them.
            result = certApplyService.issueUserCert(keyIndex,priKeyPwd,certFormatType,applyType,applyNo,null,null,p10FileBytes, 2, false, false,extParam, null);
        } catch (Exception e) {
            logger.error("以P10申请书方式签发用户证书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 记录日志
        String applyTypeStr = null;
        // There is no default branch, but the earlier type check guarantees one of the three
        // labels is set.
        switch (applyType) {
            case 1:
                applyTypeStr = "签发申请";
                break;
            case 2:
                applyTypeStr = "更新申请";
                break;
            case 4:
                applyTypeStr = "恢复申请";
                break;
        }
        StringBuilder logContent = new StringBuilder();
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("以P10方式签发证书【失败】，申请编号=").append(applyNo)
                    .append("，申请类型=").append(applyTypeStr);
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("以P10方式签发证书【成功】，申请编号=").append(applyNo).append("，申请类型=").append(applyTypeStr);
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        // The success entry is saved before the zip is built and written, so a later failure while
        // writing the download does not undo the audit record.
        auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());

        OutputStream out = null;
        try {
            // On success the service's info is expected to be a list of maps describing the
            // certificate files, which ZipUtils packs into one in-memory zip.
            List<Map<String,Object>> list = (List<Map<String, Object>>) result.getInfo();
            // 组装压缩包
            byte[] data = ZipUtils.generateZipByte(list);

            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            // The download name comes from the application number, so applyNo "A001" gives
            // UserCert_A001.zip.
            resp.setHeader("Content-Disposition", "attachment; filename=UserCert_" +  applyNo + ".zip");
            out = resp.getOutputStream();
            IOUtils.write(data, out);
            out.flush();
        } catch (Exception e) {
            logger.error("下载用户申请的用户证书异常", e);
            throw new Exception(e);
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (Exception e) {
                logger.error("关闭流异常", e);
            }
        }

        logger.info("CertApplyController.genUserCertByP10>>>>>>result:" + JsonUtils.object2Json(result));
        // The body has already been written to the servlet stream, so returning null adds nothing
        // to the response.
        return null;
    }

    /**
     * 通过P10-响应
     * @param applyNo 申请编号
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/issue/{applyNo}", method = RequestMethod.GET)
    public Object genUserCertRespByP10(@PathVariable String applyNo
            , AuditSignBean bean
            , HttpServletResponse resp) {
        // This runs the same issueUserCertResp call and the same CERT_ISSUE audit type as
        // genUserCertByRespUkey; the two routes differ only in the text of their exception log.
        logger.info("CertApplyController.genUserCertRespByP10>>>>>>applyNo:" + applyNo);
        if(StringUtils.isBlank(applyNo)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        Result result = null;
        try {
            result = certApplyService.issueUserCertResp(applyNo, null, false);
        } catch (Exception e) {
            logger.error("以P10申请书方式签发用户证书-响应-异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // 日志
        StringBuilder logContent = new StringBuilder();
        // The failure and success entries are built exactly as in the security-card response step.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("签发证书响应【失败】，申请编号=").append(applyNo);
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("签发证书响应【成功】，申请编号=").append(applyNo);
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());
        logger.info("CertApplyController.genUserCertRespByP10>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 通过keyStore签发证书，成功时证书压缩包直接写入响应
     * @param applyType 申请类型
     * @param certFormatType 证书格式
     * @param applyNo 申请编号
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/issue/keystore/{applyType}/{certFormatType}/{applyNo}", method = RequestMethod.GET)
    public Object genUserCertByKeyStore(@PathVariable int applyType,
                                        @PathVariable String applyNo,
                                        @PathVariable int certFormatType,
                                        AuditSignBean bean,
                                        HttpServletResponse resp) throws Exception {
        logger.info("CertApplyController.genUserCertByKeyStore>>>>>>applyType:" + applyType
                + " certFormatType:" + certFormatType + " applyNo:" + applyNo);
        // The keystore route takes all three values from the path, so only applyNo can be blank;
        // the two integers fail at binding if they are not numbers.
        if(StringUtils.isBlank(applyNo)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // Allowed formats here are 1, 2, 3 and 6, a different set from the P10 route's 4 to 6; the
        // apply types are the same three as for P10.
        if((applyType != 1 && applyType != 2 && applyType != 4)
                || (certFormatType != 1 && certFormatType != 2 && certFormatType != 3 && certFormatType != 6)) {
            return ErrorEnum.CERT_APPLY_TYPE_IS_ERROR.resp(resp);
        }

        Result result = null;
        try {
            // No key material comes from the client; the service builds the keystore itself from
            // the application number, format and type.
            result = certApplyService.issueUserCertByKeyStore(certFormatType,applyNo,applyType, false, null);
        } catch (Exception e) {
            logger.error("以keyStore方式签发用户证书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 记录日志
        String applyTypeStr = null;
        switch (applyType) {
            case 1:
                applyTypeStr = "签发申请";
                break;
            case 2:
                applyTypeStr = "更新申请";
                break;
            case 4:
                applyTypeStr = "恢复申请";
                break;
        }
        StringBuilder logContent = new StringBuilder();
        // The failure entry adds the service's optional logContent before the error message, in
        // the same layout as the P10 route.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("以keyStore方式签发证书【失败】，申请编号=").append(applyNo)
                    .append("，申请类型=").append(applyTypeStr);
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("以keyStore方式签发证书【成功】，申请编号=").append(applyNo).append("，申请类型=").append(applyTypeStr);
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());

        // The same zip packing as the P10 route, but the stream is closed inside the try, so it
        // stays open if the write throws.
        try {
            List<Map<String,Object>> list = (List<Map<String,Object>>) result.getInfo();
            // 组装压缩包
            byte[] data = ZipUtils.generateZipByte(list);

            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            resp.setHeader("Content-Disposition", "attachment; filename=UserCert_" +  applyNo + ".zip");
            OutputStream out = resp.getOutputStream();
            IOUtils.write(data, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            logger.error("下载用户申请的用户证书异常", e);
            throw new Exception(e);
        }

        logger.info("CertApplyController.genUserCertByP10>>>>>>result:" + JsonUtils.object2Json(result));
        return null;
    }

    /**
     * 批量签发keystore证书
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/cert/issue/keystore/batch", method = RequestMethod.POST)
    public Object genBatchKeyStore(@RequestParam("applyIds") String applyIds,
                                   @RequestParam(value = "certFormat", required = false, defaultValue = "2") Integer certFormat,
                                   AuditSignBean bean,
                                   HttpServletResponse resp) throws Exception{

        logger.info("CertApplyController.genBatchKeyStore>>>>>>start");
        logger.info("CertApplyController.genBatchKeyStore>>>>>>applyIds{}", applyIds);

        //证书格式校验
        if (certFormat != 1 && certFormat != 2 && certFormat != 3 && certFormat != 6) {
            logger.error("证书格式不正确，certFormat = {}", certFormat);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        Result result = null;
        try {
            // 成功后返回生成的压缩包数据
            result = certApplyService.issueUserCertBatch(applyIds, certFormat);
        } catch (Exception e) {
            logger.error("以keyStore方式批量签发用户证书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 记录日志
        StringBuilder logContent = new StringBuilder();
        // Batch audit entries carry no application number of their own; the identifying detail
        // comes only from the service's logContent.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("以keyStore方式批量签发证书【失败】")
                    .append(result.getLogContent());
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("以keyStore方式批量签发证书【成功】")
                .append(result.getLogContent());
        auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());

        try {
            // Unlike the single routes, the service returns the finished zip bytes, so no ZipUtils
            // call happens here.
            byte[] data = (byte[]) result.getInfo();
            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            resp.setHeader("Content-Disposition",
                    "attachment; filename=UserCertBatch_" + System.currentTimeMillis() + ".zip");
            OutputStream out = resp.getOutputStream();
            IOUtils.write(data, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            logger.error("下载用户申请的用户证书异常", e);
            throw new Exception(e);
        }
        logger.info("CertApplyController.genBatchKeyStore>>>>>>end");
        return null;
    }

    /**
     * 用户证书申请状态
     * @param applyNo 申请编号
     */
    @RequestMapping(value = "/v1/user/cert/status/{applyNo}", method = RequestMethod.GET)
    public Object getUserCertStatus(@PathVariable String applyNo
            , HttpServletResponse resp) {
        // The path value is passed straight to the service without the blank check the other
        // per-application routes apply.
        logger.info("CertApplyController.getUserCertStatus>>>>>> applyNo:" + applyNo);

        Result result = null;
        try {
            result = certApplyService.getUserCertStatus(applyNo);
        } catch (Exception e) {
            logger.error("查询用户证书状态信息异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("CertApplyController.getUserCertStatus>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 下载p10用户证书
     * @param applyNo 申请编号
     */
    @Deprecated
    @RequestMapping(value = "/v1/user/cert/issue/p10/download/{applyNo}", method = RequestMethod.POST)
    public void downloadP10UserCert(@PathVariable String applyNo
            , @RequestBody String userCertInfo
            , HttpServletResponse resp) throws Exception {
        // The whole request body is handed as one string to formatUserCertInfo, and its info list
        // is zipped and streamed in the same way as the issue endpoints.
        logger.info("CertApplyController.downloadP10UserCert>>>>>>applyNo:" + applyNo);
        try {
            Result result = certApplyService.formatUserCertInfo(userCertInfo);
            List<Map<String,Object>> list = (List<Map<String, Object>>) result.getInfo();
            // 组装压缩包
            byte[] data = ZipUtils.generateZipByte(list);

            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            resp.setHeader("Content-Disposition", "attachment; filename=userCert_" +  applyNo  + ".zip");
            OutputStream out = resp.getOutputStream();
            IOUtils.write(data, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // Any failure, including a cast or zip error, is rethrown wrapped, so this route never
            // answers with an ErrorEnum body.
            logger.error("下载用户申请的用户证书异常", e);
            throw new Exception(e);
        }
        logger.info("CertApplyController.downloadP10UserCert>>>>>>applyNo:" + applyNo);
    }

    /**
     * 下载(下载用户申请证书)
     * @param applyNo 申请编号
     */
    @Deprecated
    @RequestMapping(value = "/v1/user/cert/download/{applyNo}", method = RequestMethod.GET)
    public Object downloadUserCert(@PathVariable String applyNo
            , HttpServletResponse resp) {
        logger.info("CertApplyController.downloadUserCert>>>>>> applyNo:" + applyNo);

        try {
            // applyNo is resolved under the fixed base and normalized. A value that climbs out of
            // it, such as "../x" resolving to /home/userCert/x, or an empty value that resolves to
            // the base itself, is rejected before any file is read.
            Path basePath = Paths.get("/home/userCert/issue").toAbsolutePath().normalize();
            Path targetPath = basePath.resolve(applyNo).normalize();
            if (StringUtils.isBlank(applyNo) || !targetPath.startsWith(basePath) || targetPath.equals(basePath)) {
                return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
            }
            // The zip is read from the string-joined path with the same applyNo that passed the
            // containment check above.
            String zipPath = "/home/userCert/issue/" + applyNo;
            String fileName = "用户申请证书：" + applyNo + ".zip";
            byte[] data = ZipUtils.createZipByFile(zipPath, fileName);
            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            resp.setHeader("Content-Disposition", "attachment; filename=" + fileName);
            OutputStream out = resp.getOutputStream();
            IOUtils.write(data, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            logger.error("导出zip压缩包失败，原因：{}", e.getMessage());
            // Every failure, whether missing folder, read error or stream error, gives
            // MAKE_ZIP_FILE_EXCEPTION; only the exception message is logged, not the stack.
            return ErrorEnum.MAKE_ZIP_FILE_EXCEPTION.resp(resp);
        }

        logger.info("CertApplyController.downloadUserCert>>>>>>end");
        return null;

    }

    /**
     * 发送错误响应
     * @param applyNo 申请编号
     */
    @RequestMapping(value = "/v1/user/cert/error/{applyNo}", method = RequestMethod.POST)
    public Object genErrorMsgContent(@PathVariable String applyNo
            , @Valid @RequestBody ErrorMsgReq errorMsgReq
            , BindingResult bindResult
            , HttpServletResponse resp) {
        logger.info("CertApplyController.genErrorMsgContent>>>>>>applyNo:" + applyNo);
        if(StringUtils.isBlank(applyNo)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // Body validation runs only after the path number is known to be non-blank.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("发送错误响应时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        Result result = null;
        try {
            // The error code and message come from the validated body; the final flag is always
            // false on this route.
            result = certApplyService.genErrorMsgContent(applyNo, errorMsgReq.getErrorCode(), errorMsgReq.getErrorMsg(), false);
        } catch (Exception e) {
            logger.error("错误-响应-异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        //remove cache
        raSdkCache.removeCaTransId(applyNo);
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("CertApplyController.genErrorMsgContent>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    @RequestMapping(value = "/v1/user/cert/parse/p10", method = RequestMethod.POST)
    public Object parserDnFromP10(@RequestPart("cmf") MultipartFile cmf,HttpServletResponse resp ){
        // The file part is mandatory for this route; an empty upload returns
        // ISSUE_APPLY_P10_FILE_IS_EMPTY before any parsing.
        if(cmf.isEmpty()){
            logger.warn("[CertApplyController#parserDnFromP10] applyNo{} req param [cmf] null check error.");
            return ErrorEnum.ISSUE_APPLY_P10_FILE_IS_EMPTY.resp(resp);
        }
        String certDn;
        try {
            // The upload is decoded as UTF-8 text, so the P10 must arrive in a text encoding for
            // p10ToCertDn to parse it.
            String userP10Str = IOUtils.toString(cmf.getBytes(), "UTF-8");
            certDn = SdkP10Utils.p10ToCertDn(userP10Str);
            logger.info("[CertApplyController#parserDnFromP10]>>>>>>applyNo:{} parser P10's certDn:{}",certDn);
        } catch (IOException e) {
            logger.warn("[CertApplyController#parserDnFromP10] parser P10 have IOException.",e);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // This route returns the Result wrapper itself, while the other routes return only
        // result.getInfo().
        return Result.success(certDn);
    }

    @RequestMapping(value = "/v1/user/cert/container", method = RequestMethod.POST)
    public Object defaultContainer(@RequestBody Container container,HttpServletResponse resp){
        logger.info("CertApplyController.defaultContainer>>>>>>defaultContainer:{}", container);
        String defaultContainer = container.getDefaultContainer();
        // A body without a non-blank default container is rejected before the service is called.
        if(StringUtils.isBlank(defaultContainer)){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        Result result = null;
        try {
            result = certApplyService.defaultContainer(defaultContainer);
        } catch (Exception e) {
            logger.error("保存默认容器异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("CertApplyController.defaultContainer>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    @RequestMapping(value = "/v1/user/cert/container", method = RequestMethod.GET)
    public Object getDefaultContainer(HttpServletResponse resp){
        logger.info("CertApplyController.getDefaultContainer>>>>>>start");

        Result result = null;
        try {
            // Reads back the default container that defaultContainer stores through the same
            // service.
            result = certApplyService.getDefaultContainer();
        } catch (Exception e) {
            logger.error("获取默认容器异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("CertApplyController.getDefaultContainer>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 名称限制校验
     */
    @RequestMapping(value = "/v1/user/cert/nameCheck/{caId}", method = RequestMethod.POST)
    public Object nameConstraintsCheck(@PathVariable Long caId, @Valid @RequestBody NameCheckReq req,
                                       BindingResult bindResult, HttpServletResponse resp) {
        // Rejects a missing CA id before looking at body validation errors.
        if (null == caId) {
            logger.debug("校验名称限制时请求参数非法[caId={}]", caId);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("校验名称限制时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // The try covers the failure check too, so an exception thrown while writing a failed
        // Result also ends as SERVER_INTERNAL_EXCEPTION.
        try {
            Result result = certApplyService.nameConstraintsCheck(caId, req.getNameType(), req.getNameValue());
            if(!result.isSuccess()){
                return result.resp(resp, result);
            }
            return result.getInfo();
        }catch (Exception e) {
            logger.error("校验名称限制服务异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

}
