/*
 * Shows the current backup configuration: the backup and recover paths plus the same four schedule
 * fields that BackupConfigReq carries, as plain properties.
 */
package com.ralvalor.pki.backup.service.manager.bean;

/**
 * 备份配置展示对象
 */
public class BackupConfigVO {

    /**
     * The two paths appear only here and not in BackupConfigReq, so a change request cannot alter
     * them through this pair of beans.
     */
    private String backupPath;

    private String recoverPath;

    private Integer isOpenAutoBackup;

    private Integer fileRetentionPeriod;

    private Integer incBackupPeriod;

    private Integer totalBackupPeriod;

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

    /**
     * These fields are boxed like the request fields, so an unfilled value reaches the caller as
     * null rather than 0.
     */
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

    /**
     * Same meanings and units as the matching BackupConfigReq fields.
     */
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
}
