/*
 * Persists operation log entries and serves them back as paged lists, single details and an Excel
 * download. recordLog maps an OperateLog onto a LogDO for LogDao. The read paths share toQuery,
 * which turns the query VO's filters into a LogQuery, and fill, which copies the common columns
 * into list or detail VOs; typeName resolves the stored type code against OperateLogTypeEnum.
 * exportLog first re-checks the current administrator's password, then reuses queryLogWithOutPage
 * with an empty query and streams its rows through ExcelUtil.
 */
package com.ralvalor.pki.service.log;

import com.ralvalor.pki.api.common.CommonService;
import com.ralvalor.pki.api.log.LogService;
import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.common.bean.Page;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.core.utils.file.ExcelUtil;
import com.ralvalor.pki.dao.admin.AdminDao;
import com.ralvalor.pki.dao.log.LogDao;
import com.ralvalor.pki.dto.log.LogQuery;
import com.ralvalor.pki.models.LogDO;
import com.ralvalor.pki.models.ManagerUserDO;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;
import com.ralvalor.pki.service.util.PageUtil;
import com.ralvalor.pki.vo.log.OperateLog;
import com.ralvalor.pki.vo.log.OperateLogDetailVO;
import com.ralvalor.pki.vo.log.OperateLogExcelItemVo;
import com.ralvalor.pki.vo.log.OperateLogListItemVO;
import com.ralvalor.pki.vo.log.OperateLogQueryVO;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 操作日志：记录、分页查询、详情、导出
 */
@Service
public class LogServiceImpl implements LogService {

    /** 操作结果：1-失败；2-成功 */
    private static final int RESULT_FAILURE = 1;

    private static final int RESULT_SUCCESS = 2;

    /** 不分页查询（导出）的最大条数 */
    private static final int EXPORT_LIMIT = 10000;

    @Autowired
    private LogDao logDao;

    @Autowired
    private AdminDao adminDao;

    @Autowired
    private CommonService commonService;

    @Override
    public Result recordLog(OperateLog operateLog) {
        LogDO logDO = new LogDO();
        logDO.setOperatorName(operateLog.getOperatorName());
        logDO.setOperatorUserType(String.valueOf(operateLog.getOperatorUserType()));
        // Only an all-digit operator id is parsed; null, empty, signed or other ids such as "-3"
        // or "admin" are stored as a null operator id, so they do not stop the insert.
        logDO.setOperatorId(StringUtils.isNumeric(operateLog.getOperatorId()) ? Long.valueOf(operateLog.getOperatorId())
                : null);
        // The operate type is stored as an integer code, which typeName later turns back into a
        // display name by matching its string form.
        logDO.setOperatorType(Integer.valueOf(operateLog.getOperateType()));
        logDO.setClientIp(operateLog.getClientIp());
        logDO.setOperatorContent(operateLog.getLogContent());
        // The boolean outcome is stored as 2 for success and 1 for failure, the codes that fill
        // and the export compare against.
        logDO.setOperatorResult(operateLog.isOperateResult() ? RESULT_SUCCESS : RESULT_FAILURE);
        logDO.setOperatorTime(operateLog.getOperateTime());
        // gmtCreate is when the row was written, separate from operatorTime, which is the time the
        // caller reports for the operation.
        logDO.setGmtCreate(new Date());
        return Result.success(logDao.addLog(logDO).getId());
    }

    @Override
    public Result queryLogListByPage(OperateLogQueryVO operateLogQueryVO) {
        // The same VO supplies both the filters and the Page built from pageNo and pageSize.
        PageInfo<LogDO> pageInfo = logDao.queryLogByPage(toQuery(operateLogQueryVO),
                new Page(operateLogQueryVO.getPageNo(), operateLogQueryVO.getPageSize()));
        List<OperateLogListItemVO> list = new ArrayList<>();
        for (LogDO logDO : pageInfo.getList()) {
            list.add(fill(new OperateLogListItemVO(), logDO));
        }
        return Result.success(PageUtil.toMap(pageInfo, list));
    }

    /**
     * 导出用的操作日志，按操作时间倒序，最多 EXPORT_LIMIT 条
     */
    @Override
    public Result queryLogWithOutPage(OperateLogQueryVO operateLogQueryVO) {
        List<LogDO> logs = logDao.queryLog(toQuery(operateLogQueryVO));
        // Comparing b to a sorts newest first by operatorTime.
        logs.sort((a, b) -> b.getOperatorTime().compareTo(a.getOperatorTime()));
        List<OperateLogExcelItemVo> list = new ArrayList<>();
        // The cut comes after sorting, so with 12000 matching rows the newest 10000 are exported;
        // with fewer rows subList covers them all.
        for (LogDO logDO : logs.subList(0, Math.min(EXPORT_LIMIT, logs.size()))) {
            OperateLogExcelItemVo itemVo = new OperateLogExcelItemVo();
            itemVo.setOperatorName(logDO.getOperatorName());
            itemVo.setOperateTypeName(typeName(logDO.getOperatorType()));
            itemVo.setClientIp(logDO.getClientIp());
            // Any stored result code other than 2 is shown as failure.
            itemVo.setOperateResult(RESULT_SUCCESS == logDO.getOperatorResult() ? "成功" : "失败");
            itemVo.setOperateTime(logDO.getOperatorTime().getTime());
            itemVo.setOperateContent(logDO.getOperatorContent());
            list.add(itemVo);
        }
        return Result.success(list);
    }

    @Override
    public Result getLogDetailById(String id) {
        // isNumeric rejects null, empty and signed ids, so "-1" or "x" get the same
        // ILLEGAL_REQUEST_PARAMETER failure as an id with no stored row.
        LogDO logDO = StringUtils.isNumeric(id) ? logDao.getLogDetailById(Long.valueOf(id)) : null;
        if (null == logDO) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        // The detail reuses fill for the list columns and adds only the full content, which list
        // items leave out.
        OperateLogDetailVO detailVO = fill(new OperateLogDetailVO(), logDO);
        detailVO.setOperateContent(logDO.getOperatorContent());
        return Result.success(detailVO);
    }

    /**
     * 导出全部操作日志为Excel，须输入当前管理员的登录口令
     *
     * @param id 当前管理员的登录口令
     */
    @Override
    public Result exportLog(String id, HttpServletResponse response) {
        Operator operator = OperatorUtil.getOperator();
        // The admin row is loaded fresh by the session operator's id; with no operator the admin
        // stays null and the request fails as a wrong password.
        ManagerUserDO admin = null == operator ? null : adminDao.getById(((ManagerUserDO) operator.getCurrUser())
                .getId());
        // The id argument is the candidate password; a missing admin and a mismatch give the same
        // PASSWORD_IS_ERROR.
        if (null == admin || !commonService.checkPassword(null, id, admin.getPassword())) {
            return Result.failure(ErrorEnum.PASSWORD_IS_ERROR);
        }
        // An OperateLogQueryVO with no filters set asks for all logs, still capped at EXPORT_LIMIT
        // and sorted newest first.
        Result result = queryLogWithOutPage(new OperateLogQueryVO());
        List<?> list = (List<?>) result.getInfo();
        // An empty result returns a failure Result before any header is set, so no download is
        // started.
        if (list.isEmpty()) {
            return Result.failure(ErrorEnum.QUERY_EXPORT_LOG_IS_EMPTY);
        }
        try {
            response.setCharacterEncoding(StandardCharsets.UTF_8.name());
            response.setHeader("Content-type", "application/octet-stream");
            // The file name's bytes are reinterpreted as ISO-8859-1 so the non-ASCII name passes
            // through the header as raw bytes.
            response.setHeader("Content-Disposition", "attachment;filename="
                    + new String("操作日志.xls".getBytes(), StandardCharsets.ISO_8859_1));
            ExcelUtil.getExcel(response.getOutputStream(), "操作日志", "操作日志", list);
            return Result.success();
        } catch (Exception e) {
            // Write failures are not turned into a failure Result; they propagate wrapped in an
            // IllegalStateException.
            throw new IllegalStateException("导出操作日志失败", e);
        }
    }

    /**
     * Null start or end dates stay null; other values are read as epoch milliseconds.
     */
    private LogQuery toQuery(OperateLogQueryVO queryVO) {
        LogQuery logQuery = new LogQuery();
        logQuery.setOperateName(queryVO.getOperateName());
        logQuery.setOperateTypeCode(queryVO.getOperateTypeCode());
        logQuery.setOperateIp(queryVO.getOperateIp());
        logQuery.setStartDate(null == queryVO.getStartDate() ? null : new Date(queryVO.getStartDate()));
        logQuery.setEndDate(null == queryVO.getEndDate() ? null : new Date(queryVO.getEndDate()));
        return logQuery;
    }

    /**
     * Generic in T so a detail VO, a subtype of the list item, gets the same shared columns and
     * comes back with its own type.
     */
    private <T extends OperateLogListItemVO> T fill(T itemVO, LogDO logDO) {
        itemVO.setId(logDO.getId());
        itemVO.setOperatorName(logDO.getOperatorName());
        itemVO.setOperateType(String.valueOf(logDO.getOperatorType()));
        itemVO.setOperateTypeName(typeName(logDO.getOperatorType()));
        itemVO.setClientIp(logDO.getClientIp());
        itemVO.setOperateResult(RESULT_SUCCESS == logDO.getOperatorResult());
        itemVO.setOperateTime(logDO.getOperatorTime());
        return itemVO;
    }

    /**
     * Linear search of OperateLogTypeEnum by code string; a null type becomes the string "null",
     * and an unmatched code yields a null name rather than an error.
     */
    private String typeName(Integer type) {
        for (OperateLogTypeEnum typeEnum : OperateLogTypeEnum.values()) {
            if (typeEnum.getCode().equals(String.valueOf(type))) {
                return typeEnum.getName();
            }
        }
        return null;
    }
}
