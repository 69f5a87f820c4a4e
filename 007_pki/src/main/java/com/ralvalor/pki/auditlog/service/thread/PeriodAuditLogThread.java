/*
 * Runs one periodic audit-log pass. It fetches the PeriodAuditLogService bean from the Spring
 * context through SpringBeanUtils and asks it to save and sign the audit log for the stored
 * period. Debug messages are written before and after the pass.
 */
package com.ralvalor.pki.auditlog.service.thread;

import com.ralvalor.pki.auditlog.service.PeriodAuditLogService;
import com.ralvalor.pki.core.utils.SpringBeanUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 周期性审计日志任务
 */
public class PeriodAuditLogThread implements Runnable{

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Period in hours, passed unchanged to the service; it stays null when the no-argument
     * constructor is used.
     */
    private Integer auditLogPeriod;

    public PeriodAuditLogThread(){}

    public PeriodAuditLogThread(Integer periodTime) {
        this.auditLogPeriod = periodTime;
    }

    @Override
    public void run() {

        if(logger.isDebugEnabled()){
            logger.debug("系统周期性审计日志开始》》》》》， 周期为 {} 小时", auditLogPeriod);
        }

        PeriodAuditLogService periodAuditLogService = (PeriodAuditLogService) SpringBeanUtils.getBean(PeriodAuditLogService.class);
        // Any exception from the service is only logged, so run itself returns normally.
        try{
            periodAuditLogService.saveAndSignAuditLog(auditLogPeriod);
        }catch (Exception e){
            logger.error("系统周期性审计日志异常", e);
        }


        if(logger.isDebugEnabled()){
            logger.debug("系统周期性审计日志结束》》》》》， 周期为 {} 小时", auditLogPeriod);
        }

    }


}
