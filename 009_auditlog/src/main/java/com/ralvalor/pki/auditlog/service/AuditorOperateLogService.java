package com.ralvalor.pki.auditlog.service;

/**
 * @ClassName ：AuditorOperateLogService
 * @Description 操作员操作日志
 */
public interface AuditorOperateLogService {

    /**
     * 保存操作员操作日志
     *
     * @param operateType 操作类型
     * @param operatorSubject 操作员证书主题
     * @param result 操作结果
     * @return boolean 插入操作日志是否成功
     */
    boolean saveAuditorOperateLog(int operateType, String operatorSubject, int result);

    /**
     * 获取操作员操作日志列表
     */
    public Object listAuditorOperateLog(Integer pageNo, Integer pageSize,
                                        String operatorSubject, Integer operateType,
                                        String startTime, String endTime, boolean isExport);

    /**
     * 根据ID获取操作员操作日志
     */
    public Object getAuditorOperateLogById(int id);

}
