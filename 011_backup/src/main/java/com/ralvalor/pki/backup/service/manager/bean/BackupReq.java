/*
 * Requests a manual backup with a type code, full or incremental, and a free-text remark. The type
 * is boxed and may be null.
 */
package com.ralvalor.pki.backup.service.manager.bean;

/**
 * 手工备份请求
 */
public class BackupReq {

    /**
     * 备份类型 0-全量 1-增量
     */
    private Integer backupType;

    /**
     * 备注
     */
    private String remark;

    public Integer getBackupType() {
        return backupType;
    }

    public void setBackupType(Integer backupType) {
        this.backupType = backupType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
