/*
 * Serves the auditor operation log: a paged list, a spreadsheet export and a single-entry detail,
 * all delegating to AuditorOperateLogService. List and export call the same service method and
 * differ in its final flag, false for the list and true for the export. The export's return is
 * then treated as a list of rows. Service results are returned as they are, and a thrown exception
 * becomes an ErrorEnum response.
 */
package com.ralvalor.pki.ra.web.manager.auditlog;

import com.ralvalor.pki.auditlog.service.AuditorOperateLogService;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogListVO;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateTypeEnum;
import com.ralvalor.pki.core.utils.file.ExcelUtil;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;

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
 * Endpoints for the auditor's own operation records: list, export and detail. An export saves an
 * auditor record of itself, whether it succeeds or fails.
 */
@RestController
public class AuditorOperateLogController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The only collaborator; it reads entries and also saves the record the export writes about
     * itself.
     */
    @Autowired
    private AuditorOperateLogService auditorOperateLogService;

    /**
     * 获取 审计员操作日志 列表
     *
     * @param pageNo          审计员操作日志列表分页查询，页数
     * @param pageSize        审计员操作日志列表分页查询，每页条数
     * @param auditSubject 审计员操作日志列表分页查询，审计发起人
     * @param auditType    审计员操作日志列表分页查询，审计类型
     * @param startTime       审计员操作日志列表分页查询，开始时间
     * @param endTime         审计员操作日志列表分页查询，结束时间
     */
    @RequestMapping(value = "/v1/auditor/log/list", method = RequestMethod.GET)
    public Object getAuditorOperateLogList(@RequestParam(value = "pageNo", required = false) Integer pageNo,
                                           @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                           @RequestParam(value = "auditSubject", required = false) String auditSubject,
                                           @RequestParam(value = "auditType", required = false) Integer auditType,
                                           @RequestParam(value = "startTime", required = false) String startTime,
                                           @RequestParam(value = "endTime", required = false) String endTime, HttpServletResponse resp) {
        // Page number and size must come together: pageNo=2 with no pageSize is rejected, while
        // both absent fall back to page 1 of 10 rows below.
        if ((null != pageNo && null == pageSize) || (null == pageNo && null != pageSize)) {
            logger.debug("分页查询 获取审计员操作日志 列表 时请求参数非法[{}, {}]", pageNo, pageSize);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // Time bounds are paired using null checks, so an empty string counts as present.
        if ((null != startTime && null == endTime) || (null == startTime && null != endTime)) {
            logger.debug("分页查询 获取审计员操作日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            if (pageNo == null) {
                pageNo = 1;
                pageSize = 10;
            }
            // The service's return value becomes the response body unchanged.
            return auditorOperateLogService.listAuditorOperateLog(pageNo, pageSize, auditSubject, auditType, startTime, endTime, false);
        } catch (Exception e) {
            logger.error("分页查询审计员操作日志列表数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }


    /**
     * 导出 审计员操作日志 列表
     *
     * @param pageNo          审计员操作日志列表分页查询，页数
     * @param pageSize        审计员操作日志列表分页查询，每页条数
     * @param auditSubject 审计员操作日志列表分页查询，操作发起人
     * @param auditType    审计员操作日志列表分页查询，操作类型
     * @param startTime       审计员操作日志列表分页查询，开始时间
     * @param endTime         审计员操作日志列表分页查询，结束时间
     */
    @RequestMapping(value = "/v1/auditor/log/export", method = RequestMethod.GET)
    public Object exportAuditorOperateLogList(@RequestParam(value = "pageNo", required = false) Integer pageNo,
                                              @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                              @RequestParam(value = "auditSubject", required = false) String auditSubject,
                                              @RequestParam(value = "auditType", required = false) Integer auditType,
                                              @RequestParam(value = "startTime", required = false) String startTime,
                                              @RequestParam(value = "endTime", required = false) String endTime, HttpServletResponse resp) {

        // Export checks only the time pairing; pageNo and pageSize go to the service unchecked,
        // possibly null.
        if ((null != startTime && null == endTime) || (null == startTime && null != endTime)) {
            logger.debug("导出  获取审计员操作日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        StringBuffer auditContext = new StringBuffer();
        // Starts as failure and changes only once the workbook is fully written, so the saved
        // record shows whether the file went out.
        int auditResult = AuditorOperateLogResultEnum.FAIL.id;
        List<AuditorOperateLogListVO> datas;
        try {
            datas = (List<AuditorOperateLogListVO>) auditorOperateLogService.listAuditorOperateLog(pageNo, pageSize, auditSubject, auditType, startTime, endTime, true);
            // An empty list gets a dedicated error before any download header is set.
            if (datas.size() == 0) {
                return ErrorEnum.NO_AUDITOR_OPERATE_LOG_TO_EXPORT.resp(resp);
            }
            // The download headers are set before the workbook is written to the response stream.
            resp.setContentType("application/force-download");
            resp.setHeader("Content-Disposition", "attachment; filename=auditor_operate_log_list.xls");
            ExcelUtil.getExcel(resp.getOutputStream(), "审计员操作日志列表", datas, true);
            auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
            auditContext.append("导出审计员操作日志成功，导出日志条数：").append(datas.size());
        } catch (Exception e) {
            logger.error("导出审计员操作日志列表数据失败", e);
            auditContext.append("导出审计员操作日志失败");
            // The finally block runs before this error response is returned, so the failure text
            // above is saved with the fail code.
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        } finally {
            // Records the export, done or failed. An empty result above exports nothing and
            // leaves no text, so it saves no record.
            if (auditContext.length() > 0) {
                try {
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

        // Returning null leaves nothing more to write; the spreadsheet was already written to the
        // output stream.
        return null;
    }

    /**
     * Returns whatever the service gives for the id; only an exception becomes an error response.
     */
    @RequestMapping(value = "/v1/auditor/log/detail", method = RequestMethod.GET)
    public Object getAuditorOperateLogInfo(@RequestParam("id") int id, HttpServletResponse resp) {
        try {
            logger.info("get auditor operate log info id = {} ", id);
            return auditorOperateLogService.getAuditorOperateLogById(id);
        } catch (Exception e) {
            logger.error("获取审计员操作日志详情数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }
}
