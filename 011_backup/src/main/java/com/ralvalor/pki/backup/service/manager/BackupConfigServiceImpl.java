/*
 * Stores the backup settings through BackupConfigDao and keeps three cron jobs (full backup,
 * incremental backup, cleanup of expired backups) in step with the auto-backup switch.
 * getBackupConfigModel is the shared read path: when the read fails it saves a default record, so
 * view and init always get a config. updateBackupConfig saves first, then adds or removes the jobs
 * through CronTaskRegistrar.
 */
package com.ralvalor.pki.backup.service.manager;

import com.ralvalor.pki.backup.common.Result;
import com.ralvalor.pki.backup.dao.BackupConfigDao;
import com.ralvalor.pki.backup.dao.model.BackupConfigDO;
import com.ralvalor.pki.backup.service.manager.bean.BackupConfigReq;
import com.ralvalor.pki.backup.service.manager.bean.BackupConfigVO;
import com.ralvalor.pki.backup.util.ConfigUtils;
import com.ralvalor.pki.dynamic.task.CronTaskRegistrar;
import com.ralvalor.pki.dynamic.task.SchedulingRunnable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description <p>备份配置服务</p>
 */
@Service
public class BackupConfigServiceImpl implements BackupConfigService {
    private Logger logger = LoggerFactory.getLogger(DatabaseBackupOperateHelper.class);

    @Autowired
    BackupConfigDao backupConfigDao;

    @Autowired
    private CronTaskRegistrar cronTaskRegistrar;


    /**
     * <p>更新备份配置</p>
     *
     * @param backupConfigReq
     * @return
     */
    @Override
    public Result updateBackupConfig(BackupConfigReq backupConfigReq) {
        Result result = new Result();
        BackupConfigDO backupConfigDO = new BackupConfigDO();
        // Copies only properties with matching names and types; fields the request lacks keep
        // their defaults.
        BeanUtils.copyProperties(backupConfigReq, backupConfigDO);
        // 初始化配置文件设置的默认备份路径
        BackupConfigDO backupConfigDoFromJson = backupConfigDao.getBackupConfig();
        // Paths always come from the stored record, so any path values in the request are
        // overwritten and a request cannot change them.
        backupConfigDO.setBackupPath(backupConfigDoFromJson.getBackupPath());
        backupConfigDO.setRecoverPath(backupConfigDoFromJson.getRecoverPath());

        // Saving comes before any job change, so the new settings persist even if registering a
        // job then throws.
        backupConfigDao.saveBackupConfig(backupConfigDO);

        //开启自动备份更新定时任务
        if (backupConfigDO.getIsOpenAutoBackup() == 1) {
            // Any value other than 1 falls to the else branch; each job gets its own expression:
            // totalCron, incCron, retentionCron.
            logger.info("设置为自动备份，添加备份线程[backupServiceImpl.autoTotalBackup()] crn[{}]",
                    backupConfigDO.getTotalCron());
            cronTaskRegistrar.addCronTask(new SchedulingRunnable("backupServiceImpl", "autoTotalBackup"), backupConfigDO.getTotalCron());
            logger.info("设置为自动备份，添加备份线程[backupServiceImpl.autoIncBackup()] crn[{}]",
                    backupConfigDO.getIncCron());
            cronTaskRegistrar.addCronTask(new SchedulingRunnable("backupServiceImpl", "autoIncBackup"), backupConfigDO.getIncCron());
            logger.info("设置为自动备份，添加清理线程[backupServiceImpl.autoCleanOverdueBackup()] crn[{}]",
                    backupConfigDO.getRetentionCron());
            cronTaskRegistrar.addCronTask(new SchedulingRunnable("backupServiceImpl", "autoCleanOverdueBackup"), backupConfigDO.getRetentionCron());
        } else {
            // 关闭定时任务
            logger.info("设置为手动备份，删除备份线程[backupServiceImpl.autoTotalBackup()]");
            // Removal uses the same two strings as the adds here and in initBackupConfig; if they
            // differ, a job stays scheduled in manual mode.
            cronTaskRegistrar.removeCronTask(new SchedulingRunnable("backupServiceImpl", "autoTotalBackup"));
            logger.info("设置为手动备份，删除备份线程[backupServiceImpl.autoIncBackup()]");
            cronTaskRegistrar.removeCronTask(new SchedulingRunnable("backupServiceImpl", "autoIncBackup"));
            logger.info("设置为手动备份，删除清理线程[backupServiceImpl.autoCleanOverdueBackup()]");
            cronTaskRegistrar.removeCronTask(new SchedulingRunnable("backupServiceImpl", "autoCleanOverdueBackup"));
        }
        // The Result carries no info; callers only learn nothing was thrown.
        return result;
    }

    /**
     * <p>查看备份配置</p>
     *
     * @return
     */
    @Override
    public Result getBackupConfigForView() {
        Result result = new Result();
        BackupConfigVO backupConfigVo = new BackupConfigVO();

        // Reading through getBackupConfigModel means viewing on a fresh system creates and saves
        // the defaults.
        BeanUtils.copyProperties(getBackupConfigModel(), backupConfigVo);

        result.setInfo(backupConfigVo);

        return result;
    }


    /**
     * <p>获取备份配置</p>
     *
     * @return
     */
    @Override
    public BackupConfigDO getBackupConfigModel() {
        BackupConfigDO backupConfigDO;
        try {
            // Any RuntimeException from this read is treated as a missing config.
            backupConfigDO = backupConfigDao.getBackupConfig();
        } catch (RuntimeException e) {
            logger.error("备份配置文件不存在！创建配置文件。");

            backupConfigDO = new BackupConfigDO();

            // The config path needs at least five '/'-separated parts: "/opt/conf/x/sysA/app.conf"
            // splits to "", "opt", "conf", "x", "sysA", …, so index 4 gives "sysA" and the path
            // /home/appuser/backup/sysA.
            String[] filePath = ConfigUtils.getSysConfPath().split("/");

            backupConfigDO.setBackupPath("/home/appuser/backup/" + filePath[4]);
            backupConfigDO.setRecoverPath("/home/appuser/recover/" + filePath[4]);
            // Auto backup starts off and no cron expressions are set, which matches manual mode
            // where no jobs are registered.
            backupConfigDO.setIsOpenAutoBackup(0);
            backupConfigDO.setFileRetentionPeriod(2);
            backupConfigDO.setTotalBackupPeriod(1);
            backupConfigDO.setIncBackupPeriod(1);

            backupConfigDao.saveBackupConfig(backupConfigDO);
        }
        return backupConfigDO;
    }


    /**
     * <p>初始化备份配置</p>
     */
    @Override
    public void initBackupConfig() {
        // Only adds jobs when auto backup is on; in manual mode it just logs and removes nothing.
        BackupConfigDO backupConfigDO = getBackupConfigModel();

        // 开启自动备份定时任务
        if (backupConfigDO.getIsOpenAutoBackup() == 1) {
            logger.info("备份模式：自动备份");
            logger.info("启动全量备份线程[autoTotalBackup()] crn[{}]", backupConfigDO.getTotalCron());
            cronTaskRegistrar.addCronTask(new SchedulingRunnable("backupServiceImpl", "autoTotalBackup"), backupConfigDO.getTotalCron());
            logger.info("启动增量备份线程[autoIncBackup()] crn[{}]", backupConfigDO.getIncCron());
            cronTaskRegistrar.addCronTask(new SchedulingRunnable("backupServiceImpl", "autoIncBackup"), backupConfigDO.getIncCron());
            logger.info("启动自动清理备份线程[autoCleanOverdueBackup()] crn[{}]", backupConfigDO.getRetentionCron());
            cronTaskRegistrar.addCronTask(new SchedulingRunnable("backupServiceImpl", "autoCleanOverdueBackup"), backupConfigDO.getRetentionCron());
        } else {
            logger.info("备份模式：手工备份");
        }

    }

}
