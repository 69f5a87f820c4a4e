/*
 * REST endpoints over archived audit logs: a paged list, an Excel export of the same query, a
 * single-record lookup and signature verification, each delegating to ArchiveLogService. List and
 * export share one pairing rule: pageNo and pageSize must be given together or omitted together,
 * and the same holds for startTime and endTime. Service failures come back as a CoreResult and are
 * written to the response through its resp method. Any exception yields the generic
 * server-internal-error response.
 */
package com.ralvalor.pki.ra.web.manager.auditlog;

import com.ralvalor.pki.auditlog.service.ArchiveLogService;
import com.ralvalor.pki.auditlog.service.bean.ArchiveLogListVO;
import com.ralvalor.pki.core.bean.CoreResult;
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

@RestController
public class ArchiveLogController {
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private ArchiveLogService archiveLogService;

    /**
     * 分页查询 获取归档日志列表
     */
    @RequestMapping(value = "/v1/archivelog/list", method = RequestMethod.GET)
    public Object getArchiveLogList(@RequestParam(value = "pageNo", required = false) Integer pageNo,
                                    @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                    @RequestParam(value = "operatorType", required = false) Integer operatorType,
                                    @RequestParam(value = "startTime", required = false) String startTime,
                                    @RequestParam(value = "endTime", required = false) String endTime,
                                    HttpServletResponse resp) {

        // The request is rejected when exactly one of pageNo and pageSize is present, while both
        // null or both set passes. For example, pageNo=2 without pageSize returns
        // ILLEGAL_REQUEST_PARAMETER.
        if ((null != pageNo && null == pageSize) || (null == pageNo && null != pageSize)) {
            logger.debug("分页查询 获取归档日志列表 时请求参数非法[{}, {}]", pageNo, pageSize);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // The same together-or-neither rule applies to the time range, so an open-ended range with
        // a single bound is refused.
        if ((null != startTime && null == endTime) || (null == startTime && null != endTime)) {
            logger.debug("分页查询 获取归档日志列表 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {

            // After the check above, a null pageNo means pageSize is null too, so the listing
            // defaults to page 1 with 10 rows. The final false argument differs from the export
            // endpoint, which passes true.
            if (pageNo == null) {
                pageNo = 1;
                pageSize = 10;
            }
            return archiveLogService.listArchiveLogs(pageNo, pageSize, operatorType, startTime, endTime, false);

        } catch (Exception e) {
            logger.error("分页查询归档日志列表数据失败", e);
        }

        return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
    }

    /**
     * 导出归档日志列表
     */
    @RequestMapping(value = "/v1/archivelog/export", method = RequestMethod.GET)
    public Object exportArchiveLogList(@RequestParam(value = "pageNo", required = false) Integer pageNo,
                                       @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                       @RequestParam(value = "operatorType", required = false) Integer operatorType,
                                       @RequestParam(value = "startTime", required = false) String startTime,
                                       @RequestParam(value = "endTime", required = false) String endTime,
                                       HttpServletResponse resp) {

        if ((null != pageNo && null == pageSize) || (null == pageNo && null != pageSize)) {
            logger.debug("导出 归档日志列表 时请求参数非法[{}, {}]", pageNo, pageSize);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        if ((null != startTime && null == endTime) || (null == startTime && null != endTime)) {
            logger.debug("导出  归档日志列表 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {

            // Unlike the list endpoint, null paging values are passed through unchanged here, and
            // with the final flag set to true the returned object is cast to a list of
            // ArchiveLogListVO.
            List<ArchiveLogListVO> datas = (List<ArchiveLogListVO>) archiveLogService.
                    listArchiveLogs(pageNo, pageSize, operatorType, startTime, endTime, true);
            // An empty result gets its own error reply instead of an empty spreadsheet being sent.
            if (datas.size() == 0) {
                return ErrorEnum.NO_ARCHIVE_LOG_TO_EXPORT.resp(resp);
            }

            // The headers are set before the workbook is written to the output stream, because
            // writing the body can commit the response.
            resp.setContentType("application/force-download");
            resp.setHeader("Content-Disposition", "attachment; filename=archive_log_list.xls");
            ExcelUtil.getExcel(resp.getOutputStream(), "操作日志列表", datas, true);

            // Null is returned because the file has already been written directly to the response
            // stream.
            return null;

        } catch (Exception e) {
            logger.error("导出归档日志列表数据失败", e);
        }

        return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
    }

    /**
     * 获取一条归档审计日志信息
     */
    @RequestMapping(value = "/v1/archivelog/detail", method = RequestMethod.GET)
    public Object getArchiveLogInfo(@RequestParam("id") int id,
                                    @RequestParam(value = "verify", required = false) Integer verify,
                                    HttpServletResponse resp) {

        try {

            logger.info("get archive log info id = {} verify = {}", id, verify);

            // A successful result that still carries an error bean is answered as an error, so the
            // record is returned only on success with no error bean.
            CoreResult result = (CoreResult) archiveLogService.getArchiveLogbyId(id, verify);
            if (result.isSuccess() && null == result.getErrorBean()) {
                return result.getInfo();
            } else {
                return result.resp(resp, result);
            }
        } catch (Exception e) {
            logger.error("获取归档日志详情数据失败", e);
        }

        return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
    }

    /**
     * 归档日志验签
     */
    @RequestMapping(value = "/v1/archivelog/verify", method = RequestMethod.GET)
    public Object verifyArchiveLog(@RequestParam int id, HttpServletResponse resp) {

        try {
            logger.info("archive log verify id = {}", id);

            // Unlike the detail lookup, success alone decides the reply here, and the error bean
            // is not checked.
            CoreResult result = archiveLogService.verifyArchiveLog(id);
            if (result.isSuccess()) {
                return result.getInfo();
            } else {
                return result.resp(resp, result);
            }
        } catch (Exception e) {
            logger.error("归档日志验签失败！", e);
        }

        return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
    }

}
