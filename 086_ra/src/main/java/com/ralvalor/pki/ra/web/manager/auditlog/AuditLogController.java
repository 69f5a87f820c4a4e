/*
 * Exposes HTTP endpoints over the business operation log: paged listing, spreadsheet export,
 * audit, signature verification, detail lookup, archiving and an existence check. Each handler
 * checks its parameters and hands the work to AuditLogService. A failed CoreResult or a thrown
 * exception becomes an error response through ErrorEnum. Export, audit, verify and archive then
 * write a record of the auditor's own action through AuditorOperateLogService. That write has its
 * own try block, so a failure there is only logged and never changes what the caller receives.
 */
package com.ralvalor.pki.ra.web.manager.auditlog;

import com.ralvalor.pki.auditlog.dao.model.AuditLogDO;
import com.ralvalor.pki.auditlog.service.AuditorOperateLogService;
import com.ralvalor.pki.auditlog.service.bean.AuditLogListVO;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateTypeEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditLogAuditReq;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.utils.file.ExcelUtil;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AuditLogController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Performs every read and action on the operation log; all seven handlers call it.
     */
    @Autowired
    private AuditLogService auditLogService;

    /**
     * Stores records of what the auditor did; only export, audit, verify and archive write to it,
     * and only after their main action.
     */
    @Autowired
    private AuditorOperateLogService auditorOperateLogService;

    /**
     * 获取 操作日志 列表
     *
     * @param pageNo          操作日志列表分页查询，页数
     * @param pageSize        操作日志列表分页查询，每页条数
     * @param operatorSubject 操作日志列表分页查询，操作发起人
     * @param operatorType    操作日志列表分页查询，操作类型
     * @param isAudit 			  操作日志列表分页查询，是否已审核
     * @param startTime       操作日志列表分页查询，开始时间
     * @param endTime         操作日志列表分页查询，结束时间
     */
    @RequestMapping(value = "/v1/auditlog/list", method = RequestMethod.GET)
    public Object getAuditLogList(@RequestParam("pageNo") Integer pageNo, @RequestParam("pageSize") Integer pageSize,
                                  @RequestParam(value = "operatorSubject", required = false) String operatorSubject,
                                  @RequestParam(value = "operatorType", required = false) Integer operatorType,
                                  @RequestParam(value = "isAudit", required = false) Integer isAudit,
                                  @RequestParam(value = "startTime", required = false) String startTime,
                                  @RequestParam(value = "endTime", required = false) String endTime, HttpServletResponse resp) {
        // Start and end times must come together. Blank on one side and text on the other is
        // rejected: startTime empty with endTime set fails, while both blank pass through to the
        // service.
        if ((StringUtils.isBlank(startTime) && StringUtils.isNotBlank(endTime))
                || (StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime))) {
            logger.debug("分页查询 获取 审计日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        CoreResult result;
        try {
            // A missing page number falls back to page 1 with 10 rows, and this replaces any
            // pageSize that was sent.
            if (pageNo == null) {
                pageNo = 1;
                pageSize = 10;
            }
            result = auditLogService.getAuditLogList(pageNo, pageSize, operatorSubject, operatorType, isAudit, startTime, endTime);
        } catch (Exception e) {
            logger.error("分页查询日志审计列表数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // A service-side failure is answered through the result's own error response instead of
        // the info payload.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("AuditController.getAuditLogList>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();

    }

    /**
     * 导出 操作日志 列表
     *
     * @param pageNo          操作日志列表分页查询，页数
     * @param pageSize        操作日志列表分页查询，每页条数
     * @param operatorSubject 操作日志列表分页查询，操作发起人
     * @param operatorType    操作日志列表分页查询，操作类型
     * @param isAudit         操作日志列表分页查询，是否已审核
     * @param startTime       操作日志列表分页查询，开始时间
     * @param endTime         操作日志列表分页查询，结束时间
     */
    @RequestMapping(value = "/v1/auditlog/export", method = RequestMethod.GET)
    public Object exportAuditLogList(@RequestParam(value = "pageNo", required = false) Integer pageNo,
                                     @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                     @RequestParam(value = "operatorSubject", required = false) String operatorSubject,
                                     @RequestParam(value = "operatorType", required = false) Integer operatorType,
                                     @RequestParam(value = "isAudit", required = false) Integer isAudit,
                                     @RequestParam(value = "startTime", required = false) String startTime,
                                     @RequestParam(value = "endTime", required = false) String endTime, HttpServletResponse resp) {

        // Same pairing rule on the time range as the list endpoint, using blank checks, so an
        // empty string counts as absent.
        if ((StringUtils.isBlank(startTime) && StringUtils.isNotBlank(endTime))
                || (StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime))) {
            logger.debug("导出 审计日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        //记录审计员操作信息
        StringBuffer auditContext = new StringBuffer();
        try {
            // The request's pageNo and pageSize are not used here; the service is called with 0
            // and 0, and its info is then treated as a list of rows.
            CoreResult result = auditLogService.getAuditLogList(0, 0, operatorSubject, operatorType, isAudit, startTime, endTime);
            if (!result.isSuccess()) {
                return result.resp(resp, result);
            }
            // An empty result ends with a dedicated error before any header is set, so no download
            // starts and no auditor record is written.
            if (((ArrayList) result.getInfo()).size() == 0) {
                return ErrorEnum.NO_AUDIT_LOG_QUERIED.resp(resp);
            }
            List<AuditLogListVO> datas = (List<AuditLogListVO>) result.getInfo();
            // The download headers go on before the workbook is written to the response stream,
            // since the body write follows them.
            resp.setContentType("application/force-download");
            resp.setHeader("Content-Disposition", "attachment; filename=audit_log_list.xls");
            ExcelUtil.getExcel(resp.getOutputStream(), "操作日志列表", datas, true);
            logger.info("AuditController.exportAuditLogList>>>>>>result:" + JsonUtils.object2Json(result));
            // Reached only after the workbook was written, so the record always reports success
            // with the exported row count, e.g. ending in 25 for 25 rows.
            int auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
            auditContext.append("导出日志成功，导出日志条数：").append(datas.size());
            // A failed or throwing save is only logged; the spreadsheet already sent is
            // unaffected.
            try {
                boolean flag = auditorOperateLogService.saveAuditorOperateLog(AuditorOperateTypeEnum.EXPORT_LOG.type, auditContext.toString(), auditResult);
                if (!flag) {
                    logger.error("记录审计员导出日志信息失败");
                }
            } catch (Exception e) {
                logger.error("记录审计员导出日志信息异常", e);
            }
            // Returning null leaves Spring nothing more to write; the body is the spreadsheet
            // already on the output stream.
            return null;
        } catch (Exception e) {
            // Any failure while querying or writing the file, including I/O on the output stream,
            // becomes the internal-error response, and no auditor record is saved on this path.
            logger.error("导出日志审计列表数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }


    /**
     * 审计审计日志
     */
    @AuditSign
    @RequestMapping(value = "/v1/auditlog/audit", method = RequestMethod.PUT)
    public Object auditAuditLog(@RequestBody AuditLogAuditReq req, AuditSignBean bean, HttpServletResponse resp) {

        //记录审计员操作信息
        StringBuffer auditContext = new StringBuffer();
        CoreResult result;

        try {
            logger.info("audit log audit req = {}", req);
            // The audit runs first; its outcome is held while the same log entry is fetched by id
            // to describe it in the auditor record.
            result = auditLogService.doAuditLog(req, bean);
            CoreResult operateLogResult = (CoreResult) auditLogService.getOperateLogById(req.getId());
            // If that lookup fails its error is returned, even when the audit itself succeeded,
            // and no auditor record is saved.
            if (!operateLogResult.isSuccess()) {
                return operateLogResult.resp(resp, operateLogResult);
            }
            AuditLogDO auditLogDO = (AuditLogDO) operateLogResult.getInfo();
            int auditResult;
            // Both branches build the same text, the operator type's description followed by the
            // entry's content; only the result code written to the record differs.
            if (result.isSuccess()) {
                auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
                auditContext.append("审核").append(AuditLogOperatorTypeEnum.getDescFromType(auditLogDO.getOperatorType())).append("，").append(auditLogDO.getOperateContent());
            } else {
                auditResult = AuditorOperateLogResultEnum.FAIL.id;
                auditContext.append("审核").append(AuditLogOperatorTypeEnum.getDescFromType(auditLogDO.getOperatorType())).append("，").append(auditLogDO.getOperateContent());
            }

            // Saving the auditor record has its own try, so a failed save is just logged and the
            // audit result still decides the reply.
            try {
                boolean flag = auditorOperateLogService.saveAuditorOperateLog(AuditorOperateTypeEnum.AUDIT_LOG.type, auditContext.toString(), auditResult);
                if (!flag) {
                    logger.error("记录审计员审核日志信息失败");
                }
            } catch (Exception ex) {
                logger.error("记录审计员审核日志信息异常", ex);
            }
        } catch (Exception e) {
            logger.error("审计日志审计失败！", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // The audit's own failure is reported only after the auditor record was attempted.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("AuditController.auditAuditLog>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();

    }

    /**
     * Fetches one log entry by id; verify is optional and goes to the service as is, possibly
     * null.
     */
    @RequestMapping(value = "/v1/auditlog/info", method = RequestMethod.GET)
    public Object getAuditLogInfo(@RequestParam("id") int id, @RequestParam(value = "verify", required = false) Integer verify, HttpServletResponse resp) {
        CoreResult result;

        try {
            logger.info("get audit log info id = {} verify = {}", id, verify);
            result = auditLogService.get(id, verify);
        } catch (Exception e) {
            logger.error("分页查询日志审计详情数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // An error reply needs both a failed result and an error bean; a failed result without one
        // still returns its info.
        if (!result.isSuccess() && null != result.getErrorBean()) {
            return result.resp(resp, result);
        }
        // The guard skips serializing the result to JSON when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("AuditController.getAuditLogInfo>>>>>>result:" + JsonUtils.object2Json(result));
        }
        return result.getInfo();
    }

    /**
     * 审计日志验签
     */
    @RequestMapping(value = "/v1/auditlog/verify", method = RequestMethod.GET)
    public Object verifyAuditLog(@RequestParam int id, HttpServletResponse resp) {
        //记录审计员操作信息
        StringBuffer auditContext = new StringBuffer();
        CoreResult result;
        try {
            logger.info("audit log verify id = {}", id);
            // Verification runs before the lookup, as in the audit flow; the lookup only supplies
            // the description for the auditor record.
            result = auditLogService.verify(id);
            CoreResult operateLogResult = (CoreResult) auditLogService.getOperateLogById(id);
            // This test is broader than in the audit path: an error bean alone, even on success,
            // also returns early and skips the auditor record.
            if (!operateLogResult.isSuccess() || null != operateLogResult.getErrorBean()) {
                return result.resp(resp, operateLogResult);
            }
            AuditLogDO auditLogDO = (AuditLogDO) operateLogResult.getInfo();
            int auditResult;
            // As in the audit flow, the text is the same on both branches, here under the verify
            // label; only the result code differs.
            if (result.isSuccess()) {
                auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
                auditContext.append("验签").append(AuditLogOperatorTypeEnum.getDescFromType(auditLogDO.getOperatorType())).append("，").append(auditLogDO.getOperateContent());
            } else {
                auditResult = AuditorOperateLogResultEnum.FAIL.id;
                auditContext.append("验签").append(AuditLogOperatorTypeEnum.getDescFromType(auditLogDO.getOperatorType())).append("，").append(auditLogDO.getOperateContent());
            }
            try {
                boolean flag = auditorOperateLogService.saveAuditorOperateLog(AuditorOperateTypeEnum.VERIFY_LOG.type, auditContext.toString(), auditResult);
                if (!flag) {
                    logger.error("记录审计员验签日志信息失败");
                }
            } catch (Exception ex) {
                logger.error("记录审计员验签日志信息异常", ex);
            }

        } catch (Exception e) {
            logger.error("审计日志验签失败！", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // As in the detail lookup, a failed verification without an error bean still returns its
        // info.
        if (!result.isSuccess() && null != result.getErrorBean()) {
            return result.resp(resp, result);
        }
        logger.info("AuditController.verifyAuditLog>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 归档 操作日志 列表
     *
     * @param pageNo          操作日志列表分页查询，页数
     * @param pageSize        操作日志列表分页查询，每页条数
     * @param operatorSubject 操作日志列表分页查询，操作发起人
     * @param operatorType    操作日志列表分页查询，操作类型
     * @param isAudit         操作日志列表分页查询，是否已审核
     * @param startTime       操作日志列表分页查询，开始时间
     * @param endTime         操作日志列表分页查询，结束时间
     */
    @RequestMapping(value = "/v1/auditlog/archive", method = RequestMethod.GET)
    public Object archiveAuditLog(@RequestParam(value = "pageNo", required = false) Integer pageNo,
                                  @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                  @RequestParam(value = "operatorSubject", required = false) String operatorSubject,
                                  @RequestParam(value = "operatorType", required = false) Integer operatorType,
                                  @RequestParam(value = "isAudit", required = false) Integer isAudit,
                                  @RequestParam(value = "startTime", required = false) String startTime,
                                  @RequestParam(value = "endTime", required = false) String endTime, HttpServletResponse resp) {

        //记录审计员操作信息
        StringBuffer auditContext = new StringBuffer();

        try {
            // Unlike list and export, this check tests null instead of blank, so an empty string
            // counts as given: startTime empty with no endTime is rejected, while both empty pass.
            if ((null != startTime && null == endTime) || (null == startTime && null != endTime)) {
                logger.debug("导出  获取 审计日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
                return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
            }
            // Archiving is called without paging; pageNo and pageSize are accepted but not passed
            // on.
            CoreResult result = auditLogService.doArchiveOperateLog(operatorSubject, operatorType, isAudit, startTime, endTime);
            // The info is read as a map whatever the outcome, and both branches read its
            // archiveResult and archiveNum keys for the record text, e.g. the result text followed
            // by a count such as 40.
            HashMap archiveMap = (HashMap) result.getInfo();
            int auditResult;
            if (result.isSuccess()) {
                auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
                auditContext.append("归档日志").append(archiveMap.get("archiveResult")).append("，归档日志条数：").append(archiveMap.get("archiveNum"));
            } else {
                auditResult = AuditorOperateLogResultEnum.FAIL.id;
                auditContext.append("归档日志").append(archiveMap.get("archiveResult")).append("，归档日志条数：").append(archiveMap.get("archiveNum"));
            }
            // The auditor record is saved before the archive outcome decides the reply.
            try {
                boolean flag = auditorOperateLogService.saveAuditorOperateLog(AuditorOperateTypeEnum.ARCHIVE_LOG.type, auditContext.toString(), auditResult);
                if (!flag) {
                    logger.error("记录审计员归档日志失败");
                }
            } catch (Exception e) {
                logger.error("记录审计员归档日志异常", e);
            }
            // A failure without an error bean still returns the map.
            if (!result.isSuccess() && null != result.getErrorBean()) {
                return result.resp(resp, result);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("归档审计日志失败！", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 根据Id查询原始业务日志是否存在
     */
    @RequestMapping(value = "/v1/auditlog/exist", method = RequestMethod.GET)
    public Object getAuditLogExistInfo(@RequestParam int id, HttpServletResponse resp) {

        logger.info("audit log exist id = {}", id);
        // No try block here: an exception from the service leaves the handler instead of becoming
        // the internal-error response.
        CoreResult result = auditLogService.existOrNot(id);

        // Errors if the result failed or carries an error bean, the same test as the verify
        // lookup.
        if (!result.isSuccess() || null != result.getErrorBean()) {
            return result.resp(resp, result);
        }
        return result.getInfo();
    }

}
