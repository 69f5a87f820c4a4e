/*
 * Serves three GET endpoints for periodic audit logs: a paged list filtered by an optional time
 * range, a paged list of the audit entries under one periodic log id, and signature verification
 * of one periodic log. Each handler calls PeriodAuditLogService and turns any thrown exception
 * into a SERVER_INTERNAL_EXCEPTION response. When the returned CoreResult reports failure, the
 * handler returns that result's own error response; the last two handlers do so only if it carries
 * an error bean. Otherwise only the info payload is returned. Verification also writes an auditor
 * operation record, and a failure to write it is logged without changing the reply.
 */
package com.ralvalor.pki.ca.securityaudit.web.log;

import com.ralvalor.pki.auditlog.service.AuditorOperateLogService;
import com.ralvalor.pki.auditlog.service.PeriodAuditLogService;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateTypeEnum;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.util.json.JsonUtils;
import com.ralvalor.pki.core.bean.CoreResult;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 周期审计日志
 */
@RestController
public class PeriodAuditLogController {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private PeriodAuditLogService periodAuditLogService;

    @Autowired
    private AuditorOperateLogService auditorOperateLogService;

    /**
     * 分页查询周期审计日志列表
     *
     * @param pageNo    页码
     * @param pageSize  记录条数
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param resp      回应
     */
    @RequestMapping(value = "/v1/periodlog/list", method = RequestMethod.GET)
    public Object getPeriodAuditLogList(@RequestParam("pageNo") Integer pageNo, @RequestParam("pageSize") Integer pageSize,
                                        @RequestParam(value = "startTime", required = false) String startTime, @RequestParam(value = "endTime", required = false) String endTime,
                                        HttpServletResponse resp) {

        // 如果起始时间和结束时间只有一个有值，则时间参数错误
        if ((StringUtils.isBlank(startTime) && StringUtils.isNotBlank(endTime)) || (StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime))) {
            if (logger.isDebugEnabled()) {
                logger.debug("分页查询 获取 周期审计日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
            }

            // A range with only one end set is rejected before the service is called; with both
            // ends blank, the list is unfiltered by time.
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        CoreResult result;
        try {
            // 不传页码的时候默认为 页码1  页码行数为10
            if (pageNo == null) {
                // pageSize is overwritten together with pageNo, so a supplied pageSize is ignored
                // whenever pageNo is null.
                pageNo = 1;
                pageSize = 10;
            }
            result = periodAuditLogService.getPeriodAuditLogList(pageNo, pageSize, startTime, endTime);
        } catch (Exception e) {
            logger.error("分页查询周期日志审计列表数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // On failure, the result writes its own error to the response instead of returning the
        // info payload.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        // The debug guard keeps the JSON serialization of the whole result from running unless
        // debug logging is on.
        if (logger.isDebugEnabled()) {
            logger.debug("PeriodAuditLogController.getPeriodAuditLogList>>>>>>result: {}", JsonUtils.object2Json(result));
        }
        // Only the info payload reaches the client; the success flag and error bean stay on the
        // server side.
        return result.getInfo();
    }

    /**
     * 根据周期审计日志id获取审计详情
     *
     * @param id       审计日志id
     * @param pageNo   页码
     * @param pageSize 记录条数
     */
    @RequestMapping(value = "/v1/periodlog/auditloglist", method = RequestMethod.GET)
    public Object getAuditLogInfo(@RequestParam("id") long id, @RequestParam("pageNo") Integer pageNo,
                                  @RequestParam("pageSize") Integer pageSize, HttpServletResponse resp) {

        CoreResult result;
        try {
            result = periodAuditLogService.getAuditLogList(id, pageNo, pageSize);
        } catch (Exception e) {
            logger.error("分页查询日志审计详情数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 有错误信息
        if (!result.isSuccess() && null != result.getErrorBean()) {
            // A failed result with no error bean does not stop here; it falls through and its info
            // is returned like a success.
            return result.resp(resp, result);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("AuditController.getAuditLogInfo>>>>>>result: {}", JsonUtils.object2Json(result));
        }
        return result.getInfo();
    }


    /**
     * 周期审计日志验签
     *
     * @param id   周期审计日志id
     * @param resp 回应
     */
    @RequestMapping(value = "/v1/periodlog/verify", method = RequestMethod.GET)
    public Object verifyPeriodAuditLog(@RequestParam int id, HttpServletResponse resp) {

        // Collects the success or failure text that becomes the content of the auditor operation
        // record.
        StringBuffer auditContext = new StringBuffer();
        CoreResult result;

        try {
            logger.info("audit log verify id = {}", id);
            result = periodAuditLogService.verify(id);

            int auditResult;

            // The record's result id and text follow the verification outcome, so a failed
            // signature check is still recorded, as FAIL.
            if (result.isSuccess()) {
                auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
                auditContext.append("验签日志成功");
            } else {
                auditResult = AuditorOperateLogResultEnum.FAIL.id;
                auditContext.append("验签日志失败");
            }
            // The save is wrapped on its own so an error while recording the auditor action cannot
            // turn a completed verification into a server error.
            try {
                boolean flag = auditorOperateLogService.saveAuditorOperateLog(AuditorOperateTypeEnum.VERIFY_LOG.type, auditContext.toString(), auditResult);
                if (!flag) {
                    logger.error("记录审计员验签日志信息失败");
                }
            } catch (Exception e) {
                logger.error("记录审计员验签日志信息异常", e);
            }
        } catch (Exception e) {
            // Reached only if verify itself throws, because save errors are caught above; in that
            // case no auditor record is written.
            logger.error("审计日志验签失败！", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // As in the detail query, only a failure that carries an error bean is returned as an
        // error response.
        if (!result.isSuccess() && null != result.getErrorBean()) {
            return result.resp(resp, result);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("PeriodAuditLogController.verifyPeriodAuditLog>>>>>>result: {}", JsonUtils.object2Json(result));
        }
        return result.getInfo();
    }
}
