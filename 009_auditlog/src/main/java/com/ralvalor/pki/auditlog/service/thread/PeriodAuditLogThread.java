/*
 * Runnable task that, on each run, fetches the PeriodAuditLogService bean and has it save and sign
 * audit logs for the stored period in hours, logging instead of rethrowing any failure.
 */
package com.ralvalor.pki.auditlog.service.thread;

import com.ralvalor.pki.auditlog.service.PeriodAuditLogService;
import com.ralvalor.pki.core.utils.SpringBeanUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Package com.ralvalor.pki.auditlog.service.thread
 * @Description: 周期性生成审计日志任务
 */
public class PeriodAuditLogThread implements Runnable {

    private Logger logger = LoggerFactory.getLogger(getClass());

    // 周期性自动生成日志的周期
    private Integer auditLogPeriod;

    /**
     * Leaves the period null, and run then passes null to the service.
     */
    public PeriodAuditLogThread(){
    }

    public PeriodAuditLogThread(Integer periodTime){
        this.auditLogPeriod = periodTime;
    }

    @Override
    public void run() {
        if (logger.isDebugEnabled()) {
            logger.debug("系统周期性审计日志开始》》》》》， 周期为 {} 小时", auditLogPeriod);
        }

        PeriodAuditLogService periodAuditLogService = SpringBeanUtils.getBean(PeriodAuditLogService.class);

        // Exceptions stop here because a periodically scheduled task that throws is never run
        // again by its executor.
        try{
            periodAuditLogService.saveAndSignAuditLog(auditLogPeriod);
        }catch(Exception e){
            logger.error("系统周期性审计日志异常", e);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("系统周期性审计日志结束》》》》》， 周期为 {} 小时", auditLogPeriod);
        }
    }
}
