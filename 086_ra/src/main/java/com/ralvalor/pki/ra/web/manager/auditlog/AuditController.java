/*
 * Exposes HTTP endpoints that list, export, audit, show and verify audit log records, each
 * delegating to the injected AuditLogService. Every handler follows the same shape: it calls the
 * service inside a try block, and any exception is logged and answered with
 * SERVER_INTERNAL_EXCEPTION through ErrorEnum.resp. A Result that failed and carries an error is
 * written back with result.resp. Otherwise the result is logged as JSON and its info is returned,
 * except for the audit action, which returns the whole Result.
 */
package com.ralvalor.pki.ra.web.manager.auditlog;

import com.ralvalor.pki.ca.auth.annotation.AuditSign;
import com.ralvalor.pki.ca.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.file.ExcelUtil;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.service.manager.auditlog.AuditLogService;
import com.ralvalor.pki.ra.service.manager.auditlog.bean.AuditLogAuditReq;
import com.ralvalor.pki.ra.service.manager.auditlog.bean.AuditLogListVO;

import java.util.ArrayList;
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
public class AuditController {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Field injection, so the service is available only once Spring has wired the controller; it
     * is the only collaborator the handlers share.
     */
    @Autowired
    AuditLogService auditLogService;

    /**
     * 获取操作日志列表
     * @param pageNo
     * @param pageSize
     * @param operatorSubject 操作人名称
     * @param operatorType  类型
     * @param isAudit 审计状态
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/auditlog/list", method = RequestMethod.GET)
    public Object getAuditLogList(@RequestParam(value = "pageNo") Integer pageNo,
            @RequestParam(value = "pageSize") Integer pageSize,
            @RequestParam(value = "operatorSubject", required = false) String operatorSubject,
            @RequestParam(value = "operatorType", required = false) Integer operatorType,
            @RequestParam(value = "isAudit", required = false) Integer isAudit,
            @RequestParam(value = "startTime", required = false) String startTime,
            @RequestParam(value = "endTime", required = false) String endTime,HttpServletResponse resp){
        //如果开始时间 存在，结束时间不存在，或者开始时间不存在结束时间存在 ，则为非法请求
        if((StringUtils.isBlank(startTime) && StringUtils.isNotBlank(endTime))
                || (StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime))){
            // Reached when exactly one time bound is non-blank. For example, startTime set and
            // endTime blank makes the second clause true, so the request is rejected before the
            // service is called. Both blank or both set pass through.
            logger.debug("分页查询 获取 审计日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try{
            // A null pageNo resets both paging values to page 1 with 10 rows, overriding any
            // pageSize the caller sent.
            if(pageNo == null){
                pageNo = 1;
                pageSize = 10;
            }
            result = auditLogService.getAuditLogList(pageNo,pageSize,operatorSubject,operatorType,isAudit,startTime,endTime);

        } catch (Exception e){
            logger.error("分页查询日志审计列表数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // An error response is sent only when the Result failed and also holds an error. A failed
        // Result with a null error falls through and its info is returned like a success.
        if (!result.isSuccess() && null != result.getError()) {
            return result.resp(resp, result);
        }
        // The full Result is serialized to JSON on every successful call, so the log grows with
        // the page size.
        logger.info("AuditController.getAuditLogList>>>>>>result:"
                + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 导出日志审计列表到文件
     * @param pageNo 页号
     * @param pageSize 每页的大小
     * @param operatorType 操作人类型
     * @param isAudit 审计状态
     * @param startTime
     * @param endTime
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/auditlog/export", method = RequestMethod.GET)
    public Object exportAuditLogList(@RequestParam(value = "pageNo", required = false) Integer pageNo,
                                   @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                   @RequestParam(value = "operatorSubject", required = false) String operatorSubject,
                                   @RequestParam(value = "operatorType", required = false) Integer operatorType,
                                   @RequestParam(value = "isAudit", required = false) Integer isAudit,
                                   @RequestParam(value = "startTime", required = false) String startTime,
                                   @RequestParam(value = "endTime", required = false) String endTime,
                                    HttpServletResponse resp) {
        //如果开始时间 存在，结束时间不存在，或者开始时间不存在结束时间存在 ，则为非法请求
        if((StringUtils.isBlank(startTime) && StringUtils.isNotBlank(endTime))
                || (StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime))){
            // Uses the same one-sided time range rule as the list endpoint.
            logger.debug("导出 审计日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try{
            // Calls the service with a page number and page size of 0 and passes the filters
            // through. The pageNo and pageSize request parameters are never read here.
            Result result = auditLogService.getAuditLogList(0, 0,operatorSubject,operatorType,isAudit,startTime,endTime);
            // The info is treated as a list. An empty list returns NO_AUDIT_LOG_QUERIED before any
            // download headers are set, so the client gets a normal error body instead of an empty
            // file.
            if(((ArrayList<AuditLogListVO>)result.getInfo()).size() == 0){
                return ErrorEnum.NO_AUDIT_LOG_QUERIED.resp(resp);
            }
            List<AuditLogListVO> datas = (List<AuditLogListVO>)result.getInfo();
            // These headers must be set before the output stream is written, so the body is sent
            // as an attachment named audit_log_list.xls.
            resp.setContentType("application/force-download");
            resp.setHeader("Content-Disposition","attachment; filename=audit_log_list.xls");
            ExcelUtil.getExcel(resp.getOutputStream(),"操作日志列表",datas,true);

            logger.info("AuditController.exportAuditLogList>>>>>>result:"
                    + JsonUtils.object2Json(result));
            // Returns null because the spreadsheet has already been written to the response stream
            // and there is nothing left for the framework to serialize.
            return null;
        } catch (Exception e){
            // This also catches failures from writing the stream, after which the error response
            // is attempted on the same response.
            logger.error("导出日志审计列表数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 日志审计审计
     * @param req
     * @param asb
     * @param resp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/auditlog/audit", method = RequestMethod.PUT)
    public Object auditAuditLog(@RequestBody AuditLogAuditReq req,AuditSignBean asb,HttpServletResponse resp){
        // Unlike the other handlers, this one returns the whole Result on success instead of just
        // its info. The request body and the AuditSignBean are passed to the service together.
        Result result;
        try{
            logger.info("audit log audit req = {}", req);
            result = auditLogService.auditLog(req, asb);
        } catch (Exception e){
            logger.error("审计日志审计失败！", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!result.isSuccess() && null != result.getError()) {
            return result.resp(resp, result);
        }
        logger.info("AuditController.auditAuditLog>>>>>>result:"
                + JsonUtils.object2Json(result));
        return result;
    }

    /**
     * 获取日志审计信息详情
     * @param id
     * @param verify 验签结果
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/auditlog/info", method = RequestMethod.GET)
    public Object getAuditLogInfo(@RequestParam(value = "id") int id,
            @RequestParam(value = "verify", required = false) Integer verify,
            HttpServletResponse resp) {
        Result result;
        try {
            logger.info("get audit log info id = {} verify = {}",id ,verify);
            // The optional verify value is passed to the service unchanged and may be null. The id
            // is a primitive int, so the request must supply it.
            result = auditLogService.get(id, verify);
        } catch (Exception e){
            logger.error("分页查询日志审计详情数据失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess() && null != result.getError()) {
            return result.resp(resp, result);
        }
        logger.info("AuditController.getAuditLogInfo>>>>>>result:"
                + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 日志审计验签
     * @param id
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/auditlog/verify", method = RequestMethod.GET)
    public Object verifyAuditLog(@RequestParam int id,HttpServletResponse resp){
        Result result;
        try{
            logger.info("audit log verify id = {}", id);
            // Only the record id is sent. The service produces the verification outcome, and the
            // handler returns it as the Result info.
            result = auditLogService.verify(id);
        } catch (Exception e){

            logger.error("审计日志验签失败！", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!result.isSuccess() && null != result.getError()) {
            return result.resp(resp, result);
        }
        logger.info("AuditController.verifyAuditLog>>>>>>result:"
                + JsonUtils.object2Json(result));
        return result.getInfo();
    }
}
