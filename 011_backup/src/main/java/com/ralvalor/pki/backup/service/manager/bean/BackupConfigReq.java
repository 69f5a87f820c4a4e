/*
 * Carries the four backup settings a caller may change: the auto-backup switch, retention in
 * months, and the incremental and full schedules. All four are boxed Integers, so omitted values
 * arrive as null, and no range check is done here.
 */
package com.ralvalor.pki.backup.service.manager.bean;

/**
 * 备份配置修改请求（备份与还原路径不由请求修改）
 */
public class BackupConfigReq {

    /**
     * 是否开启自动备份 0-手工 1-自动
     */
    private Integer isOpenAutoBackup;

    /**
     * 文件保留期限（月）
     */
    private Integer fileRetentionPeriod;

    /**
     * 增量备份周期（每周第几天）
     */
    private Integer incBackupPeriod;

    /**
     * 全量备份周期（每月几号）
     */
    private Integer totalBackupPeriod;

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

    /**
     * Values are stored as sent, so this bean accepts, for example, 8 as a weekday or 32 as a day
     * of the month.
     */
    public void setIncBackupPeriod(Integer incBackupPeriod) {
        this.incBackupPeriod = incBackupPeriod;
    }

    public Integer getTotalBackupPeriod() {
        return totalBackupPeriod;
    }

    public void setTotalBackupPeriod(Integer totalBackupPeriod) {
        this.totalBackupPeriod = totalBackupPeriod;
    }
}
