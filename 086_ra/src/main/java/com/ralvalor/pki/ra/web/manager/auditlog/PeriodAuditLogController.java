/*
 * Serves three GET endpoints over periodic audit logs: a paged list of period logs, optionally
 * limited to a time window; the paged audit entries of one period log chosen by id; and a
 * signature check of one period log. Each handler calls PeriodAuditLogService. Any exception
 * becomes a server-internal-error response. A failed CoreResult is written out through its own
 * resp method, and otherwise only result.getInfo() is returned. Only the verify endpoint also
 * writes an auditor-operation record, through AuditorOperateLogService, describing the outcome of
 * the check.
 */
package com.ralvalor.pki.ra.web.manager.auditlog;

import com.ralvalor.pki.auditlog.service.AuditorOperateLogService;
import com.ralvalor.pki.auditlog.service.PeriodAuditLogService;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateTypeEnum;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PeriodAuditLogController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private PeriodAuditLogService periodAuditLogService;
    /**
     * Used only by verifyPeriodAuditLog, to record each signature check as an auditor operation.
     */
    @Autowired
    private AuditorOperateLogService auditorOperateLogService;

    /**
     * 获取周期审计日志列表
     */
    @RequestMapping(value = "/v1/periodlog/list",method = RequestMethod.GET)
    public Object getPeriodAuditLogList(@RequestParam("pageNo") Integer pageNo,
                                        @RequestParam("pageSize") Integer pageSize,
                                        @RequestParam(value = "startTime", required = false) String startTime,
                                        @RequestParam(value = "endTime", required = false) String endTime,
                                        HttpServletResponse resp){

        // 开始时间和结束时间必须同时为空或同时非空
        if(StringUtils.isBlank(startTime) && StringUtils.isNotBlank(endTime) ||
                StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime)){
            if(logger.isDebugEnabled()){
                logger.debug("分页查询 获取 周期审计日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        CoreResult result;
        try {

            // A null pageNo resets both paging values to page 1 of size 10, replacing any pageSize
            // that was sent. A null pageSize with a non-null pageNo is passed on unchanged.
            if (null == pageNo) {
                pageNo = 1;
                pageSize = 10;
            }
            result = periodAuditLogService.getPeriodAuditLogList(pageNo, pageSize, startTime, endTime);
        } catch (Exception e) {
            logger.error("分页查询周期日志审计列表数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // Any unsuccessful result is sent as an error response here, whether or not it carries an
        // error bean.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("PeriodAuditLogController.getPeriodAuditLogList>>>>>>result: {}", JsonUtils.object2Json(result));
        }

        return result.getInfo();
    }


    /**
     * 获取周期审计日志详情
     */
    @RequestMapping(value = "/v1/periodlog/auditloglist",method = RequestMethod.GET)
    public Object getAuditLogInfo(@RequestParam("id") long id,
                                  @RequestParam("pageNo") Integer pageNo,
                                  @RequestParam("pageSize") Integer pageSize,
                                  HttpServletResponse resp){

        CoreResult result;
        try{
            if (null == pageNo) {
                pageNo = 1;
                pageSize = 10;
            }
            result = periodAuditLogService.getAuditLogList(id, pageNo, pageSize);
        }catch (Exception e){
            logger.error("分页查询日志审计详情数据失败",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // Unlike the list endpoint, a failed result is sent as an error only when it has an error
        // bean. A failed result without one falls through and returns getInfo().
        if (!result.isSuccess() && null != result.getErrorBean()) {
            return result.resp(resp, result);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("AuditController.getAuditLogInfo>>>>>>result: {}", JsonUtils.object2Json(result));
        }

        return result.getInfo();
    }

    /**
     * 周期审计日志验签
     */
    @RequestMapping(value = "/v1/periodlog/verify",method = RequestMethod.GET)
    public Object verifyPeriodAuditLog(@RequestParam int id,
                                            HttpServletResponse resp){
        // Holds the success or failure text that is stored as the content of the auditor-operation
        // record.
        StringBuffer auditContext = new StringBuffer();

        CoreResult result;
        try{
            logger.info("audit log verify id = {}", id);
            result = periodAuditLogService.verify(id);


            // 保存验签信息 审计员操作日志
            int auditResult;
            // The verify outcome sets both the result code and the text of the auditor record, so
            // a failed check is recorded too.
            if(result.isSuccess()){
                auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
                auditContext.append("验签日志成功");
            }else{
                auditResult = AuditorOperateLogResultEnum.FAIL.id;
                auditContext.append("验签日志失败");
            }

            // The nested try means that a false return or an exception while saving the auditor
            // record is only logged and does not change the verify response.
            try {
                boolean flag = auditorOperateLogService.saveAuditorOperateLog(AuditorOperateTypeEnum.VERIFY_LOG.type,
                        auditContext.toString(), auditResult);
                if(!flag){
                    logger.error("记录审计员验签日志信息失败");
                }
            }catch (Exception e){
                logger.error("记录审计员验签日志信息异常",e );
            }

        }catch (Exception e){
            logger.error("审计日志验签失败！",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!result.isSuccess() && null != result.getErrorBean()) {
            return result.resp(resp, result);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("PeriodAuditLogController.verifyPeriodAuditLog>>>>>>result: {}", JsonUtils.object2Json(result));
        }

        return result.getInfo();
    }

}
