/*
 * Serves read-only statistics: certificate counts per third-party system, certificate counts per
 * template, and registered user counts. Each has a JSON query endpoint and an Excel export
 * endpoint, and there is one more endpoint that lists template names. Every filtered endpoint
 * first requires startTime and endTime to be both blank or both non-blank; a mismatch returns
 * ILLEGAL_REQUEST_PARAMETER before StatisticsService is called. Query endpoints return the
 * service's list as the response body. Export endpoints stream an .xls file through ExcelUtil into
 * the response and return null. Exceptions become SERVER_INTERNAL_EXCEPTION.
 */
package com.ralvalor.pki.ra.web.manager.statistics;

import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.file.ExcelUtil;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.service.manager.statistics.StatisticsService;
import com.ralvalor.pki.ra.service.manager.statistics.bean.StatisticsCertVO;
import com.ralvalor.pki.ra.service.manager.statistics.bean.StatisticsCustomerVO;
import com.ralvalor.pki.ra.service.manager.statistics.bean.StatisticsUserVO;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 统计管理
 */
@RestController
public class StatisticsController {

    /**
     * This is the only collaborator; every endpoint reads its data through it.
     */
    @Autowired
    StatisticsService statisticsService;

    /**
     * This logger is bound to the class literal, unlike one bound to getClass(), so subclasses
     * would still log under this name.
     */
    private Logger logger = LoggerFactory.getLogger(StatisticsController.class);
    /**
     * 第三方系统拥有证书统计
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param customerSysName 第三方系统名称
     */
    @GetMapping("/v1/statistics/customer/query")
    public Object statisticsCustomerCert(@RequestParam(value = "startTime", required = false) String startTime,
                                         @RequestParam(value = "endTime", required = false) String endTime,
                                         @RequestParam(value = "customerSysName", required = false) String customerSysName,
                                         HttpServletResponse resp) {
        // All three filter values are logged, including nulls, before any validation runs.
        logger.info("StatisticsController.statisticsCustomerCert>>>>>>startTime:" + startTime + " endTime:" + endTime + " customerSysName:" + customerSysName);
        // The range must be complete or absent. For example, startTime="a" with endTime blank is
        // rejected, while both being blank passes and is forwarded unchanged. The time format
        // itself is not checked here.
        if ((StringUtils.isBlank(startTime) && StringUtils.isNotBlank(endTime))
                || (StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime))) {
            logger.debug("第三方系统拥有证书统计时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            // The list is returned as-is, and the RestController serializes it as the response
            // body.
            return statisticsService.getCustomerCertStatistics(customerSysName, startTime, endTime);
        } catch (Exception e) {
        logger.error("获取第三方系统拥有证书统计失败！", e);
        return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
    }
    }

    /**
     * 导出第三方系统拥有证书统计
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param customerSysName 第三方系统名称
     */
    @GetMapping("/v1/statistics/customer/export")
    public Object statisticsCustomerCertExport(@RequestParam(value = "startTime", required = false) String startTime,
                                               @RequestParam(value = "endTime", required = false) String endTime,
                                               @RequestParam(value = "customerSysName", required = false) String customerSysName,
                                               HttpServletResponse resp) {
        logger.info("StatisticsController.statisticsCustomerCertExport>>>>>>startTime:{},endTime:{},customerSysName:{}", startTime, endTime, customerSysName);
        if ((StringUtils.isBlank(startTime) && StringUtils.isNotBlank(endTime))
                || (StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime))) {
            logger.error("第三方系统证书统计导出时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            List<StatisticsCustomerVO> datas = statisticsService.getCustomerCertStatistics(customerSysName, startTime, endTime);
            // Only this export returns early on an empty list, and it does so before any header is
            // set, so no file is sent. The other two exports hand an empty list to ExcelUtil.
            if (datas.isEmpty()) {
                return null;
            }
            // 输出excel
            resp.setContentType("application/force-download");
            resp.setHeader("Content-Disposition", "attachment; filename=cert_institution_list.xls");
            ExcelUtil.getExcel(resp.getOutputStream(), "接入实体证书数量统计", datas,true);
        } catch (Exception e) {
            logger.error("导出第三方系统拥有证书统计失败！", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Returning null after the workbook has been written to the stream means no second body is
        // added to the response.
        return null;
    }

    /**
     * 证书数量统计
     */
    @GetMapping("v1/statistics/cert")
    public Object statisticsCert(@RequestParam(value = "startTime", required = false) String startTime,
                                 @RequestParam(value = "endTime", required = false) String endTime,
                                 @RequestParam(value = "certTemplateName", required = false) String certTemplateName,
                                 HttpServletResponse resp) {
        // This is the same paired start/end check used by every other filtered endpoint in this
        // class.
        if ((StringUtils.isBlank(startTime) && StringUtils.isNotBlank(endTime))
                || (StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime))) {
            logger.debug("获取证书数量统计 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            // The certificate template name is an optional filter, passed to the service as given,
            // including null.
            return statisticsService.getCertStatistics(certTemplateName, startTime, endTime);
        } catch (Exception e) {
            logger.error("获取证书数量统计失败！", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * Takes no filters and needs no range validation. Any exception from the service becomes
     * SERVER_INTERNAL_EXCEPTION.
     */
    @GetMapping("/v1/statistics/templateName")
    public Object getCertTemplate(HttpServletResponse resp) {
        try {
            return statisticsService.getCertTemplate();
        } catch (Exception e) {
            logger.error("获取模板名称列表 失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 证书数量统计导出
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param certTemplateName 证书模板名
     */
    @GetMapping("v1/statistics/cert/export")
    public Object statisticsCertExport(@RequestParam(value = "startTime", required = false) String startTime,
                                 @RequestParam(value = "endTime", required = false) String endTime,
                                 @RequestParam(value = "certTemplateName", required = false) String certTemplateName,
                                 HttpServletResponse resp) {
        if ((StringUtils.isBlank(startTime) && StringUtils.isNotBlank(endTime))
                || (StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime))) {
            logger.debug("导出证书数量统计 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            // Unlike the customer export, an empty list still produces a download, because the
            // list goes to ExcelUtil without a size check.
            List<StatisticsCertVO> datas = statisticsService.getCertStatistics(certTemplateName, startTime, endTime);
            // 输出excel
            resp.setContentType("application/force-download");
            resp.setHeader("Content-Disposition", "attachment; filename=cert_statistics_list.xls");
            ExcelUtil.getExcel(resp.getOutputStream(), "证书数量统计列表", datas,true);
        } catch (Exception e) {
            logger.error("导出证书数量统计失败！", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        return null;
    }

    /**
     * 注册用户数量统计
     * @param startTime 起始时间
     * @param endTime 结束时间
     */
    @GetMapping("v1/statistics/ra")
    public Object statisticsUser(@RequestParam(value = "startTime", required = false)  String startTime,
                                 @RequestParam(value = "endTime", required = false)  String endTime,
                                 HttpServletResponse resp) {
        // User statistics take only the time range, with no name filter, but they still apply the
        // paired blank check.
        if ((StringUtils.isBlank(startTime) && StringUtils.isNotBlank(endTime))
                || (StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime))) {
            logger.debug("获取用户数量统计 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            List<StatisticsUserVO> userStatistics = statisticsService.getUserStatistics(startTime, endTime);
            // The whole result list is turned into JSON just for this log line, so the cost grows
            // with the size of the result.
            logger.info("StatisticsController.statisticsUserExport>>>>>>result:" + JsonUtils.object2Json(userStatistics));
            return userStatistics;
        } catch (Exception e) {
            logger.error("获取用户数量统计失败！", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 注册用户数量统计导出
     * @param startTime 起始时间
     * @param endTime 结束时间
     */
    @GetMapping("/v1/statistics/ra/export")
    public Object statisticsUserExport(@RequestParam(value = "startTime", required = false) String startTime,
                                       @RequestParam(value = "endTime", required = false) String endTime,
                                       HttpServletResponse resp) {
        if ((StringUtils.isBlank(startTime) && StringUtils.isNotBlank(endTime))
                || (StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime))) {
            logger.debug("导出用户数量统计 时请求参数非法[{}, {}]", startTime, endTime);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            // The same list that the query endpoint returns is fetched again here, logged as JSON,
            // and then written to the workbook.
            List<StatisticsUserVO> datas = statisticsService.getUserStatistics(startTime, endTime);
            logger.info("StatisticsController.statisticsUserExport>>>>>>result:" + JsonUtils.object2Json(datas));
            // 输出excel
            resp.setContentType("application/force-download");
            resp.setHeader("Content-Disposition", "attachment; filename=user_statistics_list.xls");
            // The sheet title is fixed text, and the download file name comes from the
            // Content-Disposition header set above.
            ExcelUtil.getExcel(resp.getOutputStream(), "用户数量统计列表", datas,true);
        } catch (Exception e) {
            logger.error("导出用户数量统计失败！", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        return null;
    }
}
