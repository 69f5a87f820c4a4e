/*
 * Turns stored settings into timed jobs. Backup settings come from BackupConfigService, while
 * archive and audit settings come from config.json through SystemService and are also copied into
 * CommonVariable. Cron jobs are registered with CronTaskRegistrar by bean name and method name,
 * and the same pair is used to remove them. The periodic audit instead runs on the shared dynamic
 * thread pool, kept under a fixed key in DYNAMIC_THREAD_COLLECTION, with its next due time held in
 * Redis. Backups and CPU monitoring are set up only when deploymentType is "0".
 */
package com.ralvalor.pki.ra.schedule.service.impl;

import com.ralvalor.pki.backup.dao.model.BackupConfigDO;
import com.ralvalor.pki.backup.service.manager.BackupConfigService;
import com.ralvalor.pki.backup.service.manager.bean.BackupReq;
import com.ralvalor.pki.backup.util.DateUtils;
import com.ralvalor.pki.backup.util.JsonUtils;
import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.constants.RedisKey;
import com.ralvalor.pki.dynamic.schedule.CronTaskRegistrar;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.config.ArchiveConfigBean;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.schedule.service.ApplicationInitService;
import com.ralvalor.pki.ra.service.manager.system.SystemService;
import com.ralvalor.pki.thread.schedule.DynamicThreadConstants;
import com.ralvalor.pki.thread.schedule.thread.PeriodAuditLogThread;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ApplicationInitServiceImpl implements ApplicationInitService {

    private Logger logger = LoggerFactory.getLogger(ApplicationInitServiceImpl.class);

    @Autowired
    private CronTaskRegistrar cronTaskRegistrar;

    @Autowired
    private BackupConfigService backupConfigService;

    @Autowired
    private SystemService systemService;

    /**
     * Compared with "0" in initBackupConfig and monitorCpuForQuarter; the placeholder has no
     * default, so Spring fails to create this bean if the property is missing.
     */
    @Value("${cluster.deployment.type}")
    private String deploymentType;

    /**
     * Holds the next periodic audit time as epoch milliseconds text under
     * RedisKey.TIME_AUDIT_PERIOD.
     */
    @Autowired
    RedisClient redisClient;

    /**
     * Only for deploymentType "0": flag 1 registers the total, incremental and retention-clean
     * jobs with the three cron expressions stored in the database, and any other flag value
     * removes the same three bean and method pairs.
     */
    @Override
    public void initBackupConfig() {
        //从数据库获取备份配置文件对象
        BackupConfigDO backupConfigDO = backupConfigService.getBackupConfigModel();
        if ("0".equals(deploymentType)) {
            // 备份标识：0 手工；1 自动
            if (backupConfigDO.getIsOpenAutoBackup() == 1) {
                logger.info("备份模式：自动备份");
                logger.info("启动全量备份线程[autoTotalBackup()] crn[{}]", backupConfigDO.getTotalCron());
                cronTaskRegistrar.addCronTask("backupServiceImpl", "autoTotalBackup", backupConfigDO.getTotalCron());
                logger.info("启动增量备份线程[autoIncBackup()] crn[{}]", backupConfigDO.getIncCron());
                cronTaskRegistrar.addCronTask("backupServiceImpl", "autoIncBackup", backupConfigDO.getIncCron());
                logger.info("启动自动清理备份线程[autoCleanOverdueBackup()] crn[{}]", backupConfigDO.getRetentionCron());
                cronTaskRegistrar.addCronTask("backupServiceImpl", "autoCleanOverdueBackup", backupConfigDO.getRetentionCron());
            } else {
                logger.info("备份模式：手工备份");
                logger.info("删除全量备份线程[autoTotalBackup()] ");
                cronTaskRegistrar.removeCronTask("backupServiceImpl", "autoTotalBackup");
                logger.info("删除增量备份线程[autoIncBackup()] ");
                cronTaskRegistrar.removeCronTask("backupServiceImpl", "autoIncBackup");
                logger.info("删除自动清理备份线程[autoCleanOverdueBackup()] ");
                cronTaskRegistrar.removeCronTask("backupServiceImpl", "autoCleanOverdueBackup");
            }
        } else {
            logger.info("系统集群部署不支持备份！");
        }
    }

    /**
     * Runs a one-off backup as a cron job: the target time from DateUtils.plusSecond(2, ...) is
     * formatted to whole seconds, parsed back to a Date and converted by getCron6 into the cron
     * expression for the job.
     */
    @Override
    public void artificialBackup(String message) {
        //将提交来的参数放入定时器组件执行
        BackupReq backupReq = JsonUtils.json2Object(message, BackupReq.class);
        String currentDateStr = DateUtils.plusSecond(2, "yyyy-MM-dd HH:mm:ss");
        String currentDateCron = DateUtils.getCron6(DateUtils.strToDate(currentDateStr));

        // backupType 0 selects the total job; every other value goes to the incremental job.
        if (0 == backupReq.getBackupType()) {
            //全量备份
            System.setProperty("system_property_key_backup_artificial_total", JsonUtils.object2Json(backupReq));
            logger.info("启动全量备份线程[artificialTotalBackup()] crn[{}]", currentDateCron);
            cronTaskRegistrar.addCronTask("backupServiceImpl", "artificialTotalBackup", currentDateCron);
        } else {
            //增量备份
            System.setProperty("system_property_key_backup_artificial_inc", JsonUtils.object2Json(backupReq));
            logger.info("启动全量备份线程[artificialIncBackup()] crn[{}]", currentDateCron);
            cronTaskRegistrar.addCronTask("backupServiceImpl", "artificialIncBackup", currentDateCron);
        }
    }

    @Override
    public void initArchiveConfig() {
        // Stays null if reading fails; the error is only logged, so a bad config leaves the
        // archive job exactly as it was.
        Config config = null;
        //从配置文件获取定时归档配置
        try {
             config = systemService.getConfigFile("config.json");
        } catch (Exception e) {
            logger.error("获取系统配置参数异常",e);
        }
        if (null != config) {
            ArchiveConfigBean archiveConfigBean = config.getArchiveConfigBean();
            if (null != archiveConfigBean) {
                // The bean is stored in CommonVariable even when the flag is null and nothing is
                // scheduled.
                CommonVariable.setArchiveConfig(archiveConfigBean);
                if (null == archiveConfigBean.getAutoArchiveFlag()) {
                    return;
                }
                // Flag 1 registers the archive job with its cron, 0 removes it, and any other
                // value changes nothing.
                if (archiveConfigBean.getAutoArchiveFlag() == 1) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("自动归档定时任务设定：{}", archiveConfigBean.toCNString());
                    }
                    cronTaskRegistrar.addCronTask("auditLogServiceImpl", "doAutoArchiveOperateLogLock", archiveConfigBean.getAutoArchiveCron());
                } else if (archiveConfigBean.getAutoArchiveFlag() == 0) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("自动归档定时任务设定：{}", archiveConfigBean.toCNString());
                    }
                    cronTaskRegistrar.removeCronTask("auditLogServiceImpl", "doAutoArchiveOperateLogLock");
                }
            }
        }
    }

    @Override
    public void initPeriodAuditConfig() {
        Config config = null;
        //从配置文件获取定时周期审计配置
        try {
            config = systemService.getConfigFile("config.json");
        } catch (Exception e) {
            logger.error("获取系统配置参数异常",e);
        }
        if (null != config) {
            ArchiveConfigBean archiveConfigBean = config.getArchiveConfigBean();
            if (null != archiveConfigBean) {
                CommonVariable.setArchiveConfig(archiveConfigBean);
                // The period is in hours: it is multiplied by 3600 below to get the fixed-rate
                // period in seconds, so 24 gives 86400 s. A null period returns before any running
                // audit task is cancelled.
                Integer auditPeriod = archiveConfigBean.getAuditLogPeriod();
                if (null == auditPeriod) {
                    return;
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("自动周期审计定时任务设定：{} 小时", auditPeriod);
                }
                //如果原来存在线程正在运行，先取消
                if (DynamicThreadConstants.DYNAMIC_THREAD_COLLECTION.containsKey("period_audit_log_thread")) {
                    // cancel(true) may interrupt a run in progress, so the old task stops before
                    // the new one is scheduled under the same key.
                    DynamicThreadConstants.DYNAMIC_THREAD_COLLECTION.get("period_audit_log_thread").cancel(true);
                }
                //启动新线程之前，先判断下次周期审计时间以决定是否立即执行一次
                String nextAuditTime = redisClient.get(RedisKey.TIME_AUDIT_PERIOD);
                //立即执行
                long sleepTime = 0L;
                // With no stored time, an initial due time from DateUtils.getIntervalDate(now, 10,
                // auditPeriod) is written to Redis and the first run starts at once with sleepTime
                // 0.
                if (null == nextAuditTime) {
                    Date intervalDate = DateUtils.getIntervalDate(new Date(), 10, auditPeriod);
                    nextAuditTime = String.valueOf(intervalDate.getTime());
                    redisClient.set(RedisKey.TIME_AUDIT_PERIOD, nextAuditTime);
                    logger.debug("不存在下次周期审计时间，立即执行一次");
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("获取到下次周期审计时间：{}", DateUtils.longToStr(Long.parseLong(nextAuditTime)));
                    }
                    long time = System.currentTimeMillis();
                    // A future stored time delays the first run by the remaining whole seconds;
                    // for example, a time due 90,500 ms from now gives sleepTime 90. A past or
                    // equal time runs at once, and a non-numeric value throws
                    // NumberFormatException, which the runner's catch turns into exit.
                    if (Long.parseLong(nextAuditTime) > time) {
                        sleepTime = (Long.parseLong(nextAuditTime) - time) / 1000;
                        logger.debug("存在下次周期审计时间大于当前时间，sleepTime:{} s", sleepTime);
                    } else {
                        logger.debug("存在下次周期审计时间小于当前时间，立即执行周期性审计");
                    }
                }
                // The future is stored under the key cancelled above, so calling this method again
                // replaces the schedule rather than adding a second one. Writing 3600L keeps the
                // period multiplication in long arithmetic.
                PeriodAuditLogThread periodAuditLogThread = new PeriodAuditLogThread("periodAuditLogServiceImpl", "saveAndSignAuditLogLock", auditPeriod);
                //放入线程集中管理
                DynamicThreadConstants.DYNAMIC_THREAD_COLLECTION.put("period_audit_log_thread",
                        DynamicThreadConstants.DYNAMIC_THREAD_POOL_EXECUTOR.scheduleAtFixedRate(periodAuditLogThread,
                                sleepTime, 3600L * auditPeriod, TimeUnit.SECONDS));
            }
        }
    }

    @Override
    public void monitorCpuForQuarter() {
        if ("0".equals(deploymentType)) {
            if (logger.isDebugEnabled()) {
                logger.debug("非集群部署，启动CPU利用率监控线程！");
            }
            // A six-field cron with seconds first: it fires at second 0 of minutes 0, 15, 30 and
            // 45 of every hour.
            String cron = "0 */15 * * * ?";
            cronTaskRegistrar.addCronTask("monitorServiceImpl", "monitorCpu", cron);
        } else {
            logger.info("集群部署，不启动CPU利用率监控线程！");
        }
    }

}
