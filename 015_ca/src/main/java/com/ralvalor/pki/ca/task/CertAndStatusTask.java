/*
 * Reads the configuration once at startup, running third (Order 3), and registers cron jobs with
 * CronTaskRegistrar according to which configuration sections are filled in. Each job is a
 * SchedulingRunnable naming a bean and a method. Certificate publishing is registered when a
 * directory server URL exists, and status sync when both OCSP URLs exist. Operation-log
 * auto-archive is added or removed by its flag. Separately, a fixed-rate periodic audit-log thread
 * is scheduled on a pool kept in the shared static PeriodLogConstants. Any failure is logged and
 * rethrown.
 */
package com.ralvalor.pki.ca.task;

import com.ralvalor.pki.auditlog.service.constant.PeriodLogConstants;
import com.ralvalor.pki.auditlog.service.thread.PeriodAuditLogThread;
import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.configBasic.bean.ArchiveConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.OcspConfigBean;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.dynamic.task.CronTaskRegistrar;
import com.ralvalor.pki.dynamic.task.SchedulingRunnable;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

/**
 * @ClassName CertAndStatusTask.java
 * @Description 初始化证书获取并且设置证书获取的定时任务
 */
@Configuration
@Order(value=3)
public class CertAndStatusTask implements CommandLineRunner {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    private CronTaskRegistrar cronTaskRegistrar;

    @Resource
    private ConfigFileService configFileService;


    @Value("${task.cert.publish.cron}")
    private String certCron;
    @Value("${task.cert.status.update.cron}")
    private String statusCron;

    @Override
    public void run(String... strings) throws Exception {
        // This call sits outside the try, so an exception from getConfigInfo escapes without the
        // log and wrap below.
        Config config = configFileService.getConfigInfo();
        try {
            //设置证书发布定时任务
            DirServerConfigBean dirServerConfigBean = config.getDirServerConfig();
            // Either the master or the local URL is enough; a bean with both blank, or a null
            // bean, schedules no publishing.
            if(null != dirServerConfigBean && (StringUtils.isNotBlank(dirServerConfigBean.getMasterURL())
                    || StringUtils.isNotBlank(dirServerConfigBean.getLocalURL()))){
                if(logger.isDebugEnabled()){
                    logger.debug("证书发布定时任务设定：{}",certCron);
                }
                cronTaskRegistrar.addCronTask(new SchedulingRunnable("certPublishServiceImpl","publishCertSync"),certCron);
            }

            //设置证书状态更新定时任务
            OcspConfigBean ocspConfigBean = config.getOcspConfig();
            // Unlike publishing, status sync needs both the network and the inter URL non-blank;
            // with only one set, nothing is registered.
            if(null != ocspConfigBean && StringUtils.isNotBlank(ocspConfigBean.getNetworkURL()) && StringUtils.isNotBlank(ocspConfigBean.getInterURL())){
                if(logger.isDebugEnabled()){
                    logger.debug("证书状态更新定时任务设定：{}",statusCron);
                }
                cronTaskRegistrar.addCronTask(new SchedulingRunnable("certStatusSyncServiceImpl","execCertStatSync"),statusCron);
            }

            //设置自动归档定时任务
            ArchiveConfigBean archiveConfigBean = config.getArchiveConfig();
            if(null != archiveConfigBean){
                // A null flag leaves any existing archive registration as it is, and flag values
                // other than 1 or 0 also change nothing.
                if(null != archiveConfigBean.getAutoArchiveFlag()){
                    //如果已经开启自动归档
                    if(archiveConfigBean.getAutoArchiveFlag() == 1){
                        if(logger.isDebugEnabled()){
                            logger.debug("自动归档定时任务设定：{}",archiveConfigBean.toCNString());
                        }
                        cronTaskRegistrar.addCronTask(new SchedulingRunnable("auditLogServiceImpl","doAutoArchiveOperateLog"),archiveConfigBean.getAutoArchiveCron());
                    }
                    //如果已经关闭自动归档
                    if(archiveConfigBean.getAutoArchiveFlag() == 0){
                        if(logger.isDebugEnabled()){
                            logger.debug("自动归档定时任务设定：{}",archiveConfigBean.toCNString());
                        }
                        //移除归档定时任务
                        Runnable task = new SchedulingRunnable("auditLogServiceImpl","doAutoArchiveOperateLog");
                        cronTaskRegistrar.removeCronTask(task);
                    }

                }

                if(null != archiveConfigBean.getAuditLogPeriod()){
                    if(logger.isDebugEnabled()){
                        logger.debug("自动周期审计定时任务设定：{} 小时",archiveConfigBean.getAuditLogPeriod());
                    }
                    Integer auditPeriod = archiveConfigBean.getAuditLogPeriod();
                    // A new ten-thread pool replaces whatever the shared static field held before,
                    // every time this branch runs.
                    PeriodLogConstants.PERIOD_AUDIT_LOG_THREAD_POOL_EXECUTOR = new ScheduledThreadPoolExecutor(10);
                    // The fixed key holds the future of the running periodic audit; cancel(true)
                    // stops it, interrupting a run in progress, so the new period takes its place.
                    if(PeriodLogConstants.PERIOD_AUDIT_LOG_THREAD_COLLECTION.containsKey("period_audit_log_thread")){
                        PeriodLogConstants.PERIOD_AUDIT_LOG_THREAD_COLLECTION.get("period_audit_log_thread").cancel(true);
                    }
                    PeriodAuditLogThread periodAuditLogThread = new PeriodAuditLogThread(auditPeriod);
                    // Hours become seconds for both the first delay and the interval, e.g.
                    // auditPeriod 24 gives 60*60*24 = 86400, so the first audit runs a full period
                    // after startup; the 60L keeps the product in long arithmetic.
                    PeriodLogConstants.PERIOD_AUDIT_LOG_THREAD_COLLECTION.put("period_audit_log_thread",PeriodLogConstants.PERIOD_AUDIT_LOG_THREAD_POOL_EXECUTOR.scheduleAtFixedRate(periodAuditLogThread, 60L*60*auditPeriod, 60L*60*auditPeriod, TimeUnit.SECONDS));
                }
            }
        }catch (Exception e){
            logger.error("cert and cert status task启动失败",e);
            // Rethrowing makes the exception leave run, which Spring Boot treats as a failed
            // startup.
            throw new Exception("cert and cert status task启动失败",e);
        }
    }
}
