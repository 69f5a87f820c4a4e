/*
 * Exposes operation-log endpoints: paged listing, lookup by id, an Excel export of filtered logs,
 * and a full export guarded by a pwd parameter. Each handler except the filtered export passes its
 * result straight through from LogService. The filtered export instead writes the spreadsheet into
 * the servlet response.
 */
package com.ralvalor.pki.controller.log;

import com.ralvalor.pki.api.log.LogService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.core.utils.file.ExcelUtil;
import com.ralvalor.pki.vo.log.OperateLogExcelItemVo;
import com.ralvalor.pki.vo.log.OperateLogQueryVO;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 描述：[操作日志相关接口]
 * <p>
 *
 */
@RestController
@RequestMapping(value = "/v1")
public class LogController {
    private static final Logger logger = LoggerFactory.getLogger(LogController.class);

    @Autowired
    private LogService logService;

    /**
     * 分页查询操作日志
     *
     * @param operateLogQueryVO 查询条件
     * @return 操作日志列表
     */
    @GetMapping(value = "/operateLog/list")
    public Object queryOperateLogByPageList(OperateLogQueryVO operateLogQueryVO) {

        // /operateLog/list and /operateLog call the same service method with the same parameters,
        // so both paths return identical results.
        return logService.queryLogListByPage(operateLogQueryVO);
    }

    /**
     * 查询操作日志
     *
     * @param operateLogQueryVO 查询条件
     * @return 操作日志列表
     */
    @GetMapping(value = "/operateLog")
    public Object queryOperateLogByPage(OperateLogQueryVO operateLogQueryVO) {

        return logService.queryLogListByPage(operateLogQueryVO);
    }

    /**
     * 导出操作日志
     *
     * @param operateLogQueryVO 查询条件
     * @return java.lang.Object
     */
    @GetMapping(value = "/operateLogExport")
    public Object exportOperateLog(OperateLogQueryVO operateLogQueryVO, HttpServletResponse response) {
        // The unpaged query is used so that the export holds every matching row, not one page.
        Result result = logService.queryLogWithOutPage(operateLogQueryVO);
        if (!result.isSuccess()) {
            return result;
        }
        // Unchecked cast: it relies on a successful result carrying a list of Excel row objects in
        // its info field.
        List<OperateLogExcelItemVo> excelItemVoList = (List<OperateLogExcelItemVo>) result.getInfo();
        if (CollectionUtils.isEmpty(excelItemVoList)) {

            // An empty result returns a JSON failure instead of an empty spreadsheet, and no
            // headers have been set on the response at this point.
            return Result.failure(ErrorEnum.QUERY_EXPORT_LOG_IS_EMPTY);
        }
        // The file name's bytes, in the platform default charset, are reread as ISO-8859-1 so that
        // the header carries those raw bytes unchanged.
        try {
            //设置下载文件编码格式
            response.setCharacterEncoding(StandardCharsets.UTF_8.name());
            //设置返回的文件类型
            response.setHeader("Content-type", "application/octet-stream");
            //设置下载文件的显示名称
            response.setHeader(
                    "Content-Disposition",
                    "attachment;filename="
                            + new String(
                                    "操作日志.xls".getBytes(), StandardCharsets.ISO_8859_1));
            //生成Excel
            ExcelUtil.getExcel(
                    response.getOutputStream(), "操作日志", "操作日志", excelItemVoList);
            // Returns null because the workbook has already been written to the response stream,
            // so there is no body left to return.
            return null;
        } catch (Exception e) {
            logger.error("导出操作日志失败", e);
            // A failure after the headers are set still returns a JSON error, and the headers
            // already set are not cleared.
            return Result.failure(ErrorEnum.EXPORT_LOG_ERROR);
        }
    }

    /**
     * 根据日志id查询详情
     *
     * @param logId 日志id
     * @return 操作日志详情
     */
    @GetMapping(value = "/operateLog/{logId}")
    public Object getOperateLogDetail(@PathVariable(value = "logId") String logId) {

        return logService.getLogDetailById(logId);
    }

    @GetMapping(value = "/exportLog")
    public Object exportAllOperateLog(
            @RequestParam String pwd, HttpServletResponse response) {

        // The password check and writing to the response are both left to LogService.exportLog.
        return logService.exportLog(pwd, response);
    }
}
