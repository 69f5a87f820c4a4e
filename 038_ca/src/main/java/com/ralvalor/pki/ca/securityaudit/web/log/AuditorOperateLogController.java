/*
 * Serves auditor operate log entries over HTTP as a paged list, a spreadsheet export and a
 * single-entry lookup. Each endpoint hands the query to the autowired log service and turns any
 * exception into an error response written through the servlet response. Listing and export both
 * require the start and end times to be given together. Listing also requires the page number and
 * size to be given together. Export writes the workbook straight to the response stream, then
 * saves its own auditor record in its finally block.
 */
package com.ralvalor.pki.ca.securityaudit.web.log;

import com.ralvalor.pki.auditlog.service.AuditorOperateLogService;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogListVO;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateTypeEnum;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.util.ExcelUtil;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints to list, export and read auditor operate log entries. An export of this log is
 * itself recorded as an auditor entry, whether it succeeds or fails.
 */
@RestController
public class AuditorOperateLogController {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Injected service that every endpoint uses for queries; export also uses it to save its own
     * audit record.
     */
    @Autowired
    private  AuditorOperateLogService auditorOperateLogService;

    /**
     * 功能描述：获取审计员操作日志列表
     * @param pageNo 当前页
     * @param pageSize 每页条数
     * @param auditSubject 审计主体
     * @param auditType 审计类型
     * @param startTime 创建开始时间
     * @param endTime 创建结束时间
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/auditor/log/list", method = RequestMethod.GET)
    public
    Object getAuditorOperateLogList(@RequestParam(value = "pageNo", required = false) Integer pageNo,
                                    @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                    @RequestParam(value = "auditSubject", required = false) String auditSubject,
                                    @RequestParam(value = "auditType", required = false) Integer auditType,
                                    @RequestParam(value = "startTime", required = false) String startTime,
                                    @RequestParam(value = "endTime", required = false) String endTime,
                                    HttpServletResponse resp){
        // Page number and size must come as a pair; for example, pageNo=2 with no pageSize is
        // rejected before any query runs.
        if (null != pageNo && null == pageSize || null == pageNo && null != pageSize) {
            logger.debug("分页查询 获取审计员操作日志 列表 时请求参数非法[{}, {}]", pageNo, pageSize);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // The time bounds are paired the same way; the strings go to the service unchecked, so any
        // format rules are applied there.
        if (null != startTime && null == endTime || null == startTime && null != endTime) {
            logger.debug("分页查询 获取审计员操作日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            // Only pageNo is tested because the check above ensures both are null or both are set;
            // an unpaged request gets page 1 with 10 rows.
            if (pageNo == null) {
                pageNo = 1;
                pageSize = 10;
            }
          // The service result is returned as the response body unchanged; the final false is the
          // flag that the export call sets to true.
          return auditorOperateLogService.listAuditorOperateLog(pageNo, pageSize, auditSubject, auditType, startTime, endTime, false);
        } catch (Exception e) {
            logger.error("分页查询审计员操作日志列表数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 功能描述：导出审计员操作日志列表
     * @param pageNo 当前页
     * @param pageSize 每页条数
     * @param auditSubject 审计主体
     * @param auditType 审计类型
     * @param startTime 创建开始时间
     * @param endTime 创建结束时间
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/auditor/log/export", method = RequestMethod.GET)
    public
    Object exportAuditorOperateLogList(@RequestParam(value = "pageNo", required = false) Integer pageNo,
                                    @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                    @RequestParam(value = "auditSubject", required = false) String auditSubject,
                                    @RequestParam(value = "auditType", required = false) Integer auditType,
                                    @RequestParam(value = "startTime", required = false) String startTime,
                                    @RequestParam(value = "endTime", required = false) String endTime,
                                    HttpServletResponse resp) {
        // Unlike listing, export does not pair pageNo and pageSize, so either may reach the
        // service as null.
        if (null != startTime && null == endTime || null == startTime && null != endTime) {
            logger.debug("导出  获取审计员操作日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        StringBuffer auditContext = new StringBuffer();
        // The result starts as FAIL, so any path that never reaches the success assignment is
        // recorded as a failure.
        int auditResult = AuditorOperateLogResultEnum.FAIL.id;
        try {
            // The cast expects a list whenever the flag is true; any other type throws inside the
            // try block and is handled as a failed export.
            List<AuditorOperateLogListVO> datas = (List<AuditorOperateLogListVO>) auditorOperateLogService.listAuditorOperateLog(pageNo, pageSize, auditSubject, auditType, startTime, endTime, true);
            // An empty result returns an error without adding any text, so the finally block saves
            // no record.
            if(datas.size() == 0){
                return ErrorEnum.NO_AUDITOR_OPERATE_LOG_TO_EXPORT.resp(resp);
            }
            // The headers are set before anything is written to the output stream, because they
            // cannot take effect once the body has started.
            resp.setContentType("application/force-download");
            resp.setHeader("Content-Disposition", "attachment; filename=" +
                    "auditor_operate_log_list.xls");

            ExcelUtil.getExcel(resp.getOutputStream(), "审计员操作日志列表", datas, true);
            // Success is marked only after getExcel returns; if writing throws, the record keeps
            // FAIL.
            auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
            auditContext.append("导出审计员操作日志成功，导出日志条数：").append(datas.size());

            // Null because the body is already written to the response stream; no other payload
            // follows.
            return null;
        } catch (Exception e) {
            logger.error("导出审计员操作日志列表数据失败", e);
            // Adding failure text here makes the finally block save a FAIL record for this export.
            auditContext.append("导出审计员操作日志失败");
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        } finally {
            // Records the export, done or failed. An empty result above exports nothing and
            // leaves no text, so it saves no record.
            if (auditContext.length() > 0) {
                try {
                    // A false return or an exception from saving is only logged, so the response
                    // chosen above stays the same.
                    boolean flag = auditorOperateLogService.saveAuditorOperateLog(
                            AuditorOperateTypeEnum.EXPORT_LOG.type, auditContext.toString(), auditResult);
                    if (!flag) {
                        logger.error("记录审计员导出日志信息失败");
                    }
                } catch (Exception e) {
                    logger.error("记录审计员导出日志信息异常", e);
                }
            }
        }
    }

    /**
     * 功能描述： 获取 审计员操作日志 详情
     * @param id                审计员操作日志 id
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/auditor/log/detail", method = RequestMethod.GET)
    public Object getAuditorOperateLogInfo(@RequestParam(value = "id") int id,
                                                         HttpServletResponse resp) {
        // The id parameter is required, so Spring rejects a missing or non-numeric id before this
        // method runs; the service result is returned as it stands.
        try {
            logger.info("get auditor operate log info id = {} ", id);
            return auditorOperateLogService.getAuditorOperateLogById(id);
        } catch (Exception e) {
            logger.error("获取审计员操作日志详情数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }


}
