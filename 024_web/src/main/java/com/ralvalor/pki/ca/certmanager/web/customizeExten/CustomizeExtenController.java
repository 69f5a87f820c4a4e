/*
 * Serves REST endpoints under /v1/customize/extension that list, read, create, update, change the
 * status of and delete custom extension records, delegating the work to CustomizeExtenService.
 * Input is checked here first, and a failing check answers ILLEGAL_REQUEST_PARAMETER through the
 * HttpServletResponse. A ServiceException from the service becomes SERVER_INTERNAL_EXCEPTION. The
 * four write endpoints share one order: call the service, write an audit entry through
 * AuditLogService with the sign carried by AuditSignBean whether the Result succeeded or failed,
 * and only then map a failed Result to its error. A failure to write the audit entry is logged and
 * never changes the response.
 */
package com.ralvalor.pki.ca.certmanager.web.customizeExten;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.CustomizeExtenService;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.CustomizeExtenQueryVO;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.CustomizeExtenVO;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 自定义扩展项管理Controller类
 *
 */
@RestController
public class CustomizeExtenController {

    /**
     * One logger per instance, named after the runtime class; all endpoints write their
     * validation, service and audit failures to it.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private CustomizeExtenService customizeExtenService;

    @Autowired
    private AuditLogService auditLogService;

    /**
     * 查询自定义扩展项列表
     *
     * @param customizeExtenQueryVO 自定义扩展项查询参数
     * @return 自定义扩展项列表
     */
    @RequestMapping(value = "/v1/customize/extension", method = RequestMethod.GET)
    public Object getCustomizeExtenList(CustomizeExtenQueryVO customizeExtenQueryVO, HttpServletResponse resp) {

        // A page number of zero or below is moved to the first page, so pageNo 0 or -3 is queried
        // as page 1.
        if (customizeExtenQueryVO.getPageNo() <= 0) {
            customizeExtenQueryVO.setPageNo(1);
        }

        // useStatus is optional; when present only 0, 1 or 2 pass, so a value of 3 is rejected
        // before the service is called.
        if (customizeExtenQueryVO.getUseStatus() != null) {
            if (0 != customizeExtenQueryVO.getUseStatus() &&
                    1 != customizeExtenQueryVO.getUseStatus() && 2 != customizeExtenQueryVO.getUseStatus()) {
                return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
            }
        }
        // encodeType is optional; when present it must lie in 1..6 inclusive, so 0 or 7 is
        // rejected.
        if (null != customizeExtenQueryVO.getEncodeType()
                && (customizeExtenQueryVO.getEncodeType() < 1 || customizeExtenQueryVO.getEncodeType() > 6)) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            // Whatever the service returns is sent as the response body unchanged, unlike the
            // other endpoints, which unwrap a Result.
            return customizeExtenService.getCustomizeExtenList(customizeExtenQueryVO);
        } catch (ServiceException e) {
            logger.error("列表查询自定义扩展项异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

    }

    /**
     * 查询扩展项
     *
     * @param id 扩展项ID
     * @return 自定义扩展项信息
     */
    @RequestMapping(value = "/v1/customize/extension/{id}", method = RequestMethod.GET)
    public Object getCustomizeExtenInfo(@PathVariable Integer id, HttpServletResponse resp) {
        Result result;
        try {
            // A ServiceException exits early, so result is always assigned when the checks below
            // run.
            result = customizeExtenService.getCustomizeExtenInfoById(id);
        } catch (ServiceException e) {
            logger.error("查询自定义扩展项详情异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // A Result that did not succeed carries its own ErrorEnum, which writes the error
        // response.
        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }

        // On success only the info payload is returned, not the Result wrapper.
        return result.getInfo();
    }

    /**
     * 新增自定义扩展项
     *
     * @param customizeExtenVO 扩展项信息
     * @param bindResult       参数校验结果
     * @return 结果
     */
    @AuditSign
    @RequestMapping(value = "/v1/customize/extension", method = RequestMethod.POST)
    public Object getCustomizeExtenInfo(@Valid @RequestBody CustomizeExtenVO customizeExtenVO,BindingResult bindResult,
            AuditSignBean bean,HttpServletResponse resp) {

        // Because a BindingResult parameter follows the @Valid argument, validation failures
        // arrive here instead of being thrown, and the endpoint answers them itself.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    // Each field error becomes "field=message," and the trailing comma is cut off
                    // when logging, giving for example "name=must not be blank,oid=must not be
                    // blank".
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("新增自定义扩展项时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        Result result;
        try {
            // A ServiceException returns at once and writes no audit entry; only a returned
            // Result, successful or not, is audited.
            result = customizeExtenService.saveCustomizeExtenInfo(customizeExtenVO);
        } catch (ServiceException e) {
            logger.error("新增自定义扩展项异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // 记录审计日志
        StringBuffer content = new StringBuffer();
        int execResult;
        // 存入审计日志
        if (result.isSuccess()) {
            // The audit outcome mirrors the service Result, and the same id also picks the outcome
            // text inserted into the audit message.
            execResult = AuditLogResultEnum.SUCCESS.id;
        } else {
            execResult = AuditLogResultEnum.FAIL.id;
        }
        // The audit text is built from the submitted name and OID in the request body, not from
        // the stored record.
        content.append("新增自定义扩展域"+AuditLogResultEnum.getValueFromId(execResult)+",自定义扩展域名称=").append(customizeExtenVO.getCustomizeExtenName()).append(",OID=").append(customizeExtenVO.getCustomizeExtenOid());
        try {
            // The sign comes from the AuditSignBean resolved for this @AuditSign endpoint; a false
            // return or any exception is only logged, so the client still gets the service
            // outcome.
            boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CUSTOMIZE_EXTENSION.type, content.toString(), execResult, bean.getSign());
            if (!flag) {
                logger.error("记录自定义扩展域-新增自定义扩展域审计日志失败");
            }
        } catch (Exception e) {
            logger.error("记录自定义扩展域-新增自定义扩展域审计日志失败",e);
        }

        // The error is mapped after auditing so that failed attempts are recorded too.
        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }
        // A successful create answers with the literal body true.
        return true;
    }

    /**
     * 修改自定义扩展项
     *
     * @param id               扩展项id
     * @param customizeExtenVO 扩展项信息
     * @param bindResult       参数校验结果
     * @return 结果
     */
    @AuditSign
    @RequestMapping(value = "/v1/customize/extension/{id}", method = RequestMethod.PUT)
    public Object updateCustomizeExtenInfo(@PathVariable int id, @Valid @RequestBody CustomizeExtenVO customizeExtenVO,BindingResult bindResult,AuditSignBean bean,HttpServletResponse resp) {

        // Same validation handling as create: field errors are logged and the request is rejected
        // before the service runs.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("修改自定义扩展项时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        Result result;
        try {
            // The path id selects the record to change; the body supplies its new values.
            result = customizeExtenService.updateCustomizeExtenInfo(id, customizeExtenVO);
        } catch (ServiceException e) {
            logger.error("修改自定义扩展项异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        StringBuffer content = new StringBuffer();
        int execResult ;
        // 存入审计日志
        if (result.isSuccess()) {
            execResult = AuditLogResultEnum.SUCCESS.id;
        } else {
            execResult = AuditLogResultEnum.FAIL.id;
        }
        // As with create, the audit message records the submitted name and OID along with the
        // outcome text.
        content.append("修改自定义扩展域"+ AuditLogResultEnum.getValueFromId(execResult)+",自定义扩展域名称=").append(customizeExtenVO.getCustomizeExtenName()).append(",OID=").append(customizeExtenVO.getCustomizeExtenOid());
        try {
            boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CUSTOMIZE_EXTENSION.type, content.toString(), execResult, bean.getSign());
            if (!flag) {
                logger.error("记录自定义扩展域-修改自定义扩展域审计日志失败");
            }
        } catch (Exception e) {
            logger.error("记录自定义扩展域-修改自定义扩展域审计日志失败",e);
        }

        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }

        return true;
    }


    /**
     * 修改自定义扩展项状态
     *
     * @param id               扩展项id
     * @return 结果
     */
    @AuditSign
    @RequestMapping(value = "/v1/customize/extension/{id}/{stauts}", method = RequestMethod.PUT)
    public Object updateCustomizeExtenInfo(@PathVariable int id,@PathVariable int stauts,AuditSignBean bean,HttpServletResponse resp) {

        // Only status 2 is accepted on this route, so PUT /v1/customize/extension/5/2 goes through
        // and /5/1 is rejected; the audit text calls the operation revocation (注销).
        if (2 != stauts) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            // The service returns both the outcome and the text appended to the audit message.
            result = customizeExtenService.updateCustomizeExtenStatusLog(id, stauts);
        } catch (ServiceException e) {
            logger.error("修改自定义扩展项异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // 记录审计日志
        StringBuffer content = new StringBuffer();
        int execResult ;
        // 存入审计日志
        if (result.isSuccess()) {
            execResult = AuditLogResultEnum.SUCCESS.id;
            // Unlike create and update, the audit detail here comes from the Result's audit
            // content supplied by the service.
            content.append("注销自定义扩展域成功").append(result.getAuditContent());
        } else {
            execResult = AuditLogResultEnum.FAIL.id;
            content.append("注销自定义扩展失败").append(result.getAuditContent());
        }

        try {
            // As in the other write endpoints, audit failures are logged only and do not alter the
            // response.
            boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CUSTOMIZE_EXTENSION.type, content.toString(), execResult, bean.getSign());
            if (!flag) {
                logger.error("记录自定义扩展域-注销自定义扩展域审计日志失败");
            }
        } catch (Exception e) {
            logger.error("记录自定义扩展域-注销自定义扩展域审计日志失败",e);
        }

        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }

        return true;
    }

    /**
     * 删除自定义扩展项
     *
     * @param id 扩展项id
     * @return 结果
     */
    @AuditSign
    @RequestMapping(value = "/v1/customize/extension/{id}", method = RequestMethod.DELETE)
    public Object deleteCustomizeExtenInfo(@PathVariable int id,AuditSignBean bean,HttpServletResponse resp) {
        Result result;
        try {
            // A ServiceException skips auditing, as in the other write endpoints.
            result = customizeExtenService.deleteCustomizeExtenInfo(id);
        } catch (ServiceException e) {
            logger.error("删除自定义扩展项异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // 记录审计日志
        StringBuffer content = new StringBuffer();
        int execResult ;
        // 存入审计日志
        if (result.isSuccess()) {
            execResult = AuditLogResultEnum.SUCCESS.id;
            // The deleted record is described by the service's audit content, since the request
            // carries only the id.
            content.append("删除自定义扩展域成功").append(result.getAuditContent());
        } else {
            execResult = AuditLogResultEnum.FAIL.id;
            content.append("删除自定义扩展失败").append(result.getAuditContent());
        }

        try {

            // Audit is written for both outcomes before the result is mapped.
            boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CUSTOMIZE_EXTENSION.type, content.toString(), execResult, bean.getSign());

            if (!flag) {
                logger.error("记录自定义扩展域-删除自定义扩展域审计日志失败");
            }
        } catch (Exception e) {
            logger.error("记录自定义扩展域-删除自定义扩展域审计日志失败",e);
        }

        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }
        // A successful delete answers with true; failures were mapped from the Result just above.
        return true;
    }

}
