package com.ralvalor.pki.api.log;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.log.OperateLog;
import com.ralvalor.pki.vo.log.OperateLogQueryVO;

import javax.servlet.http.HttpServletResponse;

/**
 * Operate-log access. recordLog returns a Result, while LogRecordProduct.saveOperateLog returns a
 * boolean. exportLog is given the HttpServletResponse along with the log id.
 */
public interface LogService {

    /**
     * 记录操作日志
     * @param operateLog
     * @return
     */
    Result recordLog(OperateLog operateLog);

    /**
     * 分页查询操作日志
     * @param operateLogQueryVO
     * @return
     */
    Result queryLogListByPage(OperateLogQueryVO operateLogQueryVO);

    /**
     * 查询指定类型的操作日志（数量限制）
     * @param operateLogQueryVO
     * @return
     */
    Result queryLogWithOutPage(OperateLogQueryVO operateLogQueryVO);

    /**
     * 根据id查询日志详情
     * @param id
     * @return
     */
    Result getLogDetailById(String id);

    /**
     * 根据id导出日志查询结果
     * @param id
     * @return
     */
    Result exportLog(String id, HttpServletResponse response);
}
