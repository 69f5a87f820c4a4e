/*
 * Holds the backup settings and builds from them six-field cron expressions (second, minute, hour,
 * day of month, month, day of week) for full backup, incremental backup and retention, marked
 * JSONField(serialize = false) so fastjson keeps them out of the saved JSON.
 */
package com.ralvalor.pki.backup.dao.model;

import com.alibaba.fastjson.annotation.JSONField;

public class BackupConfigDO {

    // 备份路径
    private String backupPath = "";

    // 文件还原路径
    private String recoverPath = "";

    // 是否开启自动备份
    private Integer isOpenAutoBackup = 0;

    // 文件保留期限
    private Integer fileRetentionPeriod = null;

    // 增量备份周期
    private Integer incBackupPeriod = null;

    // 全量备份周期
    private Integer totalBackupPeriod = null;

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public String getRecoverPath() {
        return recoverPath;
    }

    public void setRecoverPath(String recoverPath) {
        this.recoverPath = recoverPath;
    }

    public Integer getIsOpenAutoBackup() {
        return isOpenAutoBackup;
    }

    public void setIsOpenAutoBackup(Integer isOpenAutoBackup) {
        this.isOpenAutoBackup = isOpenAutoBackup;
    }

    public Integer getFileRetentionPeriod() {
        return fileRetentionPeriod;
    }

    public void setFileRetentionPeriod(Integer fileRetentionPeriod) {
        this.fileRetentionPeriod = fileRetentionPeriod;
    }

    public Integer getIncBackupPeriod() {
        return incBackupPeriod;
    }

    public void setIncBackupPeriod(Integer incBackupPeriod) {
        this.incBackupPeriod = incBackupPeriod;
    }

    public Integer getTotalBackupPeriod() {
        return totalBackupPeriod;
    }

    public void setTotalBackupPeriod(Integer totalBackupPeriod) {
        this.totalBackupPeriod = totalBackupPeriod;
    }

    @JSONField (serialize = false)
    public String getTotalCron() {
        // Full backup fires at 00:00:00 on the day of month in totalBackupPeriod, e.g. 15 gives "0
        // 0 0 15 * ?"; a null period becomes the text null.
        return "0 0 0 " + getTotalBackupPeriod() + " * ?";
    }

    @JSONField (serialize = false)
    public String getIncCron() {
        // Incremental backup fires at 01:00:00 on the weekday in incBackupPeriod, day of month
        // left as ?, e.g. 2 gives "0 0 1 ? * 2".
        return "0 0 1 ? * " + getIncBackupPeriod();
    }

    @JSONField (serialize = false)
    public String getRetentionCron() {
        // Retention fires daily at 02:00:00, after both backup slots, independent of any setting.
        return "0 0 2 * * ?";
    }
}
