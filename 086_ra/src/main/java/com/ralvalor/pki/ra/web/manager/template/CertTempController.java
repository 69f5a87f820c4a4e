/*
 * Handles REST requests for certificate templates: paged listing, synchronisation, detail and CA
 * core extension lookups, changing a template's check strategy, a drop-down list and a template's
 * maximum validity. Handlers normalise or reject parameters, then call CertTempService or
 * CaBusinessManager. Any exception these calls throw becomes SERVER_INTERNAL_EXCEPTION, and each
 * handler returns either the error response from Result.resp or the result's info. The sync and
 * check-strategy handlers also save a TEMPLATE_MANAGER audit record through AuditLogService on
 * both success and failure, signed with the AuditSignBean's sign.
 */
package com.ralvalor.pki.ra.web.manager.template;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.service.manager.system.RaServer;
import com.ralvalor.pki.ra.service.manager.template.CertTempService;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 模板控制层
 */
@RestController
public class CertTempController {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Runs the paged list, sync, check-strategy, drop-down and validity queries.
     */
    @Autowired
    CertTempService certTempService;
    @Autowired
    RaServer raService;
    /**
     * Answers the per-template detail lookup and the per-CA core extension lookup.
     */
    @Autowired
    CaBusinessManager caBusinessManager;
    @Autowired
    AuditLogService auditLogService;

    /**
     * 根据查询条件，分页查询模板信息列表
     *
     * @param tempName
     * @param tempStatus
     * @param userCA
     * @param pageNo
     * @param pageSize
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/manager/temp", method = RequestMethod.GET)
    public Object listCertTemplate(@RequestParam(value = "tempName", required = false) String tempName,
                                   @RequestParam(value = "tempStatus", required = false) Integer tempStatus,
                                   @RequestParam(value = "userCA", required = false) String userCA,
                                   @RequestParam("pageNo") int pageNo, @RequestParam("pageSize") int pageSize,
                                   HttpServletResponse resp) {
        logger.info("CertTempController.listCertTemplate>>>>>>tempName:{},tempStatus:{},userCA:{},pageNo:{},pageSize:{} ", tempName, tempStatus, userCA, pageNo, pageSize);
        // A missing or too-large status collapses to 0, so null or 5 become 0 while 1 to 3 pass
        // through; this check leaves values below 0 unchanged.
        if (tempStatus == null || tempStatus > 3) {
            tempStatus = 0;
        }
        // Page numbers start at 1, so 0 or -3 are raised to 1; pageSize is passed on unchecked.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        Result result = null;
        try {
            // Any exception from the listing is logged and answered with
            // SERVER_INTERNAL_EXCEPTION; note that userCA moves to the last argument position for
            // the service.
            result = certTempService.listCertTemplate(tempName, tempStatus, pageNo, pageSize, userCA);
        } catch (Exception e) {
            logger.error("分页查询模板信息列表异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // A failed Result becomes an error response only when it carries an error; a failed Result
        // with no error falls through, and its info is returned like a success.
        if (!result.isSuccess()) {
            if (null != result.getError()) {
                return result.resp(resp, result);
            }
        }
        logger.info("CertTempController.listCertTemplate>>>>>>result:{}", JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 同步模板信息列表
     *
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/manager/temp_syn", method = RequestMethod.GET)
    public Object synCertTemplateList(@RequestParam("pageNo") int pageNo, @RequestParam("pageSize") int pageSize, AuditSignBean bean, HttpServletResponse resp) {
        logger.info("CertTempController.synCertTemplateList>>>>>> pageNo:{}， pageSize:{}", pageNo, pageSize);
        // The same page floor applies as in the listing: pageNo 0 becomes 1, and pageSize is not
        // checked.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        Result result = null;
        try {
            result = certTempService.synCertTemplateList(pageNo, pageSize);
        } catch (Exception e) {
            logger.error("同步模板信息列表异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        StringBuilder logContent = new StringBuilder();
        // The audit text for a failed sync holds only the error message, without any service log
        // content, and is saved before the error response is returned; a successful sync saves a
        // plain success record.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("同步证书模板【失败】").append("，失败原因=").append(result.getErrorBean().getErrMsg());
            // 保存操作日志
            auditLogService.save(AuditLogOperatorTypeEnum.TEMPLATE_MANAGER.type,
                    logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        } else {
            int logResult = AuditLogResultEnum.SUCCESS.id;
            logContent.append("同步证书模板【成功】");
            // 保存操作日志
            auditLogService.save(AuditLogOperatorTypeEnum.TEMPLATE_MANAGER.type,
                    logContent.toString(), logResult, bean.getSign());
        }
        // The success path logs only the info, not the whole Result.
        logger.info("CertTempController.synCertTemplateList>>>>>>result:{}", JsonUtils.object2Json(result.getInfo()));
        return result.getInfo();
    }

    /**
     * 获取证书模板详情信息
     *
     * @param tempNo
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/manager/temp/{tempNo}", method = RequestMethod.GET)
    public Object getCertTemplateInfo(@PathVariable("tempNo") String tempNo, HttpServletResponse resp) {
        logger.info("CertTempController.getCertTemplateInfo>>>>>> tempNo:" + tempNo);
        // Blank numbers such as '  ' are rejected before CaBusinessManager is called.
        if (StringUtils.isBlank(tempNo)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result = null;
        try {
            // Any exception from this lookup becomes SERVER_INTERNAL_EXCEPTION; unlike the
            // CertTempService-backed handlers, this path does not log the exception.
            result = caBusinessManager.getCertTemplateDetailInfoByTempNo(tempNo);
        } catch (Exception e) {
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("CertTempController.getCertTemplateInfo>>>>>>result:" + JsonUtils.object2Json(result.getInfo()));
        return result.getInfo();
    }

    @GetMapping(value = "/v1/manager/template/coreExtend/{caId}")
    public Object getCaCoreExtendInfo(@PathVariable("caId") Long caId, HttpServletResponse resp) {
        logger.info("CertTempController.getCaCoreExtendInfo>>>>>> caId: {}", caId);
        // A null caId is answered with MISSING_REQUIRED_PARAMETERS before CaBusinessManager is
        // called; the returned extension info is logged at debug level only.
        if (caId == null) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result = null;
        try {
            result = caBusinessManager.getCaCoreExtendByCaId(caId);
        } catch (Exception e) {
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.debug("CertTempController.getCaCoreExtendInfo>>>>>>result: {}", JsonUtils.object2Json(result.getInfo()));
        return result.getInfo();
    }

    /**
     * 修改审核策略
     *
     * @param tempNo
     * @param checkStrategy
     * @param resp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/manager/temp/{tempNo}/{checkStrategy}", method = RequestMethod.PUT)
    public Object updateCertTempCheckStrategy(@PathVariable("tempNo") String tempNo,
                                              @PathVariable("checkStrategy") int checkStrategy, AuditSignBean bean, HttpServletResponse resp) {
        logger.info("CertTempController.updateCertTempCheckStrategy>>>>>> tempNo:" + tempNo + " checkStrategy:" + checkStrategy);
        if (StringUtils.isBlank(tempNo)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // 审核策略：1 自动，2 人工
        if (1 == checkStrategy || 2 == checkStrategy) {
            Result result = null;
            try {
                result = certTempService.updateCertTempCheckStrategy(tempNo, checkStrategy);
            } catch (Exception e) {
                logger.error("修改模板审核策略异常", e);
                return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
            }
            StringBuilder logContent = new StringBuilder();
            // Both branches build the audit text from the template number, the service's log
            // content and a strategy label; since only 1 or 2 reach this point, the label is 自动
            // for 1 and 人工 for 2. The failure record also adds the error message and is saved
            // before the error response goes out.
            if (!result.isSuccess()) {
                int logResult = AuditLogResultEnum.FAIL.id;
                logContent.append("修改证书模板审核策略【失败】，")
                        .append("模板编号=").append(tempNo).append(result.getLogContent())
                        .append("，审核策略=").append(checkStrategy == 1 ? "自动" : "人工")
                        .append("，失败原因=").append(result.getErrorBean().getErrMsg());
                // 保存操作日志
                auditLogService.save(AuditLogOperatorTypeEnum.TEMPLATE_MANAGER.type,
                        logContent.toString(), logResult, bean.getSign());
                return result.resp(resp, result);
            } else {
                int logResult = AuditLogResultEnum.SUCCESS.id;
                logContent.append("修改证书模板审核策略【成功】，")
                        .append("模板编号=").append(tempNo).append(result.getLogContent())
                        .append("，审核策略=").append(checkStrategy == 1 ? "自动" : "人工");
                // 保存操作日志
                auditLogService.save(AuditLogOperatorTypeEnum.TEMPLATE_MANAGER.type,
                        logContent.toString(), logResult, bean.getSign());
            }
            // This line is reached only on success, because the failure branch has already
            // returned.
            logger.info("CertTempController.updateCertTempCheckStrategy>>>>>>result:" + JsonUtils.object2Json(result.getInfo()));
            return result.getInfo();
        } else {
            // Any strategy other than 1 or 2, such as 0 or 3, ends here without calling the
            // service.
            return ErrorEnum.CERT_TEMP_CHECK_STRATEGY_TYPE_IS_ERROR.resp(resp);
        }
    }

    /**
     * @param userCA
     * @param customerSysNumber 业务系统编号
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/manager/temp_list", method = RequestMethod.GET)
    public Object listCertTemplateDropDownList(@RequestParam(value = "userCA", required = false) String userCA, @RequestParam(value = "customerSysNumber", required = false) String customerSysNumber, HttpServletResponse resp) {
        logger.info("CertTempController.listCertTemplateDropDownList>>>>>>userCA:{}", userCA);
        // customerSysNumber is accepted only together with userCA: a system number without a
        // userCA is refused as ILLEGAL_REQUEST_PARAMETER, while userCA alone, or neither value, is
        // allowed.
        if (StringUtils.isNotEmpty(customerSysNumber) && StringUtils.isEmpty(userCA)) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result = null;
        try {
            result = certTempService.listCertTemplateDropDownList(userCA, customerSysNumber);
        } catch (Exception e) {
            logger.error("查询模板信息异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Success is not checked, so the info is returned whether or not the service succeeded.
        logger.info("CertTempController.listCertTemplateDropDownList>>>>>>result:{}", JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * @param tempNo    模板编号
     * @param updateKey (1/0)，默认1
     * @param signSn    updateKey为0时必填
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/manager/validity/{tempNo}", method = RequestMethod.GET)
    public Object getCertApplyMaxValidity(@PathVariable("tempNo") String tempNo,
                                          @RequestParam(value = "updateKey", required = false) Integer updateKey,
                                          @RequestParam(value = "signSn", required = false) String signSn,
                                          HttpServletResponse resp) {
        logger.info("CertTempController.getCertApplyMaxValidity>>>>>>tempNo:" + tempNo + " updateKey:" + updateKey + " signSn:" + signSn);
        // A missing updateKey defaults to 1. With updateKey 0 a signSn must be sent, so
        // updateKey=0 without signSn is refused, while for any other updateKey signSn may be
        // absent.
        if (updateKey == null) {
            updateKey = 1;
        }
        if (updateKey == 0 && signSn == null) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result = null;
        try {
            // This endpoint always passes false as the last argument; as in the listing, a failed
            // Result without an error is treated like a success.
            result = certTempService.getCertApplyMaxValidity(tempNo, updateKey, signSn, false);
        } catch (Exception e) {
            logger.error("获取证书模板最大有效期异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            if (null != result.getError()) {
                return result.resp(resp, result);
            }
        }
        logger.info("CertTempController.getCertApplyMaxValidity>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

}
