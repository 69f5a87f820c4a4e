/*
 * Serves certificate-count and RA business statistics over HTTP GET, either as a returned list or
 * as a downloadable .xls sheet, plus two lookups that feed dropdown lists. Each statistics handler
 * takes optional filters and checks that startTime and endTime arrive together. It then passes the
 * filters to StatisticsService. The export handlers reuse the same service queries as the list
 * handlers and stream the rows through ExcelUtil into the servlet response. Any exception is
 * logged and answered with the SERVER_INTERNAL_EXCEPTION result for the response.
 */
package com.ralvalor.pki.ca.securitystatistics.web;

import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.util.ExcelUtil;
import com.ralvalor.pki.ca.securitystatistics.bean.StatisticsCertVO;
import com.ralvalor.pki.ca.securitystatistics.bean.StatisticsRaVO;
import com.ralvalor.pki.ca.securitystatistics.service.StatisticsService;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class StatisticsController {

    /**
     * One logger is shared by all handlers: debug for rejected parameters, error with the stack
     * trace for failures.
     */
    private Logger logger = LoggerFactory.getLogger(StatisticsController.class);

    /**
     * The only collaborator; every endpoint delegates its query to this service.
     */
    @Autowired
    private StatisticsService statisticsService;

    /**
     * 统计 获取 证书数量统计列表
     * @return
     */
    @GetMapping("/v1/statistics/cert")
    public Object statisticsCert(@RequestParam(value = "certTemplateId",required = false) Integer certTemplateId,
                                 @RequestParam(value = "raId",required = false) Integer raId,
                                 @RequestParam(value = "startTime", required = false) String startTime,
                                 @RequestParam(value = "endTime", required = false) String endTime,
                                 HttpServletResponse resp) {
        // A time range is accepted only as a complete pair or not at all. For example, startTime
        // given and endTime absent is rejected here before any query runs. Both absent passes, and
        // the service gets two nulls.
        if( (null != startTime && null == endTime) || (null == startTime && null != endTime) ) {
            logger.debug("统计证书数量 列表 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            // The service's list is returned as is, so the framework serialises it as the response
            // body; no paging or reshaping happens here.
            return statisticsService.getCertStatistics(certTemplateId,raId, startTime, endTime);
        } catch (Exception e) {
            logger.error("统计证书数量 失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 统计 导出 证书数量统计列表
     * @return
     */
    @GetMapping("/v1/statistics/cert/export")
    public Object statisticsCertExport(@RequestParam(value = "certTemplateId",required = false) Integer certTemplateId,
                                 @RequestParam(value = "raId",required = false) Integer raId,
                                 @RequestParam(value = "startTime", required = false) String startTime,
                                 @RequestParam(value = "endTime", required = false) String endTime,
                                 HttpServletResponse resp) {
        // Same pairing rule as the list endpoint, so an export never covers a different range than
        // the list the user saw.
        if( (null != startTime && null == endTime) || (null == startTime && null != endTime) ) {
            logger.debug("统计证书数量  时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            List<StatisticsCertVO> certStatistics = statisticsService.getCertStatistics(certTemplateId, raId, startTime, endTime);
            // An empty result produces an error reply instead of an empty spreadsheet. It uses the
            // NO_AUDIT_LOG_TO_EXPORT code.
            if(certStatistics.size() == 0) {
                return ErrorEnum.NO_AUDIT_LOG_TO_EXPORT.resp(resp);
            }
            // Headers must be set before ExcelUtil writes to the output stream, because they
            // cannot take effect once the body has started.
            resp.setContentType("application/force-download");
            resp.setHeader("Content-Disposition", "attachment; filename=cert_statistics.xls");
            // The final true is passed through to ExcelUtil unchanged. The sheet title is the
            // Chinese label for the certificate-count list.
            ExcelUtil.getExcel(resp.getOutputStream(),"证书数量统计列表", certStatistics, true);
        } catch (Exception e) {
            logger.error("统计证书数量 失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // The spreadsheet has already been written into the response stream, so no value is
        // returned for the framework to render.
        return null;
    }
    /**
     * 统计 获取RA业务列表
     * @return
     */
    @GetMapping("/v1/statistics/ra")
    public Object statisticsRa(@RequestParam(value = "raId",required = false) Integer raId,
                               @RequestParam(value = "startTime", required = false) String startTime,
                               @RequestParam(value = "endTime", required = false) String endTime,
                               HttpServletResponse resp) {
        // RA statistics have no template filter; only the raId filter and the paired time range
        // apply.
        if( (null != startTime && null == endTime) || (null == startTime && null != endTime) ) {
            logger.debug("统计RA业务 列表 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            return statisticsService.getRaStatistics(raId, startTime, endTime);
        } catch (Exception e) {
            logger.error("统计RA业务 列表 失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 统计 导出RA业务列表
     * @return
     */
    @GetMapping("/v1/statistics/ra/export")
    public Object statisticsRaExport(@RequestParam(value = "raId",required = false) Integer raId,
                               @RequestParam(value = "startTime", required = false) String startTime,
                               @RequestParam(value = "endTime", required = false) String endTime,
                               HttpServletResponse resp) {
        // Identical pairing check to the RA list endpoint, so both return the same rows for the
        // same parameters.
        if( (null != startTime && null == endTime) || (null == startTime && null != endTime) ) {
            logger.debug("统计RA业务  时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            List<StatisticsRaVO> raStatistics = statisticsService.getRaStatistics(raId, startTime, endTime);
            // Shares the empty-result error code with the certificate export.
            if(raStatistics.size() == 0) {
                return ErrorEnum.NO_AUDIT_LOG_TO_EXPORT.resp(resp);
            }
            resp.setContentType("application/force-download");
            resp.setHeader("Content-Disposition", "attachment; filename=ra_statistics.xls");
            // Streams the RA rows under their own sheet title. The file name ra_statistics.xls was
            // fixed by the header above.
            ExcelUtil.getExcel(resp.getOutputStream(),"RA业务统计列表", raStatistics, true);
        } catch (Exception e) {
            logger.error("统计RA业务 列表 失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Reached only after a successful write; the body is already in the output stream.
        return null;
    }

    /**
     * 获取下拉框 RA名称列表
     */
    @GetMapping("/v1/statistics/raName")
    public Object getRaName( HttpServletResponse resp){
        // Takes no filters; the service's result goes back unchanged to fill the RA dropdown.
        try {
            return statisticsService.getRaName();
        } catch (Exception e) {
            logger.error("获取RA名称列表 失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 获取下拉框 模板名称列表
     */
    @GetMapping("/v1/statistics/templateName")
    public Object getCertTemplate(HttpServletResponse resp){
        // Mirrors getRaName for the certificate-template dropdown, with the same logging and error
        // reply on failure.
        try {
            return statisticsService.getCertTemplate();
        } catch (Exception e) {
            logger.error("获取模板名称列表 失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }
}
