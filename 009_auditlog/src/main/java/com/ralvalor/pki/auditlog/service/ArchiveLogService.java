package com.ralvalor.pki.auditlog.service;

import com.ralvalor.pki.core.bean.CoreResult;

/**
 * @ClassName ：ArchiveLogService
 * @Description 归档审计日志业务类
 */
public interface ArchiveLogService {

    /**
     * 获取归档的日志列表
     * @param pageNo 分页页码
     * @param pageSize 分页大小
     * @param operatorType
     * @param startTime
     * @param endTime
     * @param isExport 是否导出
     */
    public Object listArchiveLogs(Integer pageNo, Integer pageSize,
                           Integer operatorType, String startTime,
                                  String endTime, boolean isExport);

    /**
     * 根据id获取审计日志的详细信息
     * @param logsId DB审计日志表的id
     * @param isVerify 是否同步验签
     */
    public Object getArchiveLogbyId(int logsId, Integer isVerify);

    /**
     * 重新执行审计日志的验签操作
     */
    public CoreResult verifyArchiveLog(int id);

}
