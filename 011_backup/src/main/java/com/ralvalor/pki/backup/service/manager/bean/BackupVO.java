/*
 * Describes one backup record for display: id and parentId, name, type, mode and status codes,
 * file size, remark, expiry flag, failure message, and creation and modification times already
 * formatted as strings. Every field is a plain property, and none is derived from another.
 */
package com.ralvalor.pki.backup.service.manager.bean;

/**
 * 备份记录展示对象（时间为 yyyy-MM-dd HH:mm:ss 字符串）
 */
public class BackupVO {

    private Long id;

    private Long parentId;

    private String backupName;

    /**
     * 备份类型 0-全量 1-增量
     */
    private Integer backupType;

    /**
     * 备份方式 0-自动 1-手动
     */
    private Integer backupMode;

    /**
     * 备份状态 0-备份中 1-备份完成 2-备份失败
     */
    private Integer backupStatus;

    /**
     * 备份文件大小（MB）
     */
    private Double backupFileSize;

    private String remark;

    /**
     * 文件是否过期 0-否 1-是
     */
    private Integer fileExpired;

    /**
     * failMsg sits next to backupStatus, but nothing here ties it to the failed status 2.
     */
    private String failMsg;

    /**
     * The times are strings, so any sorting or comparing is text-based, and the yyyy-MM-dd
     * HH:mm:ss form does sort in time order.
     */
    private String gmtCreate;

    private String gmtModified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    /**
     * parentId is only stored; this bean does not resolve it to another record.
     */
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getBackupName() {
        return backupName;
    }

    public void setBackupName(String backupName) {
        this.backupName = backupName;
    }

    public Integer getBackupType() {
        return backupType;
    }

    public void setBackupType(Integer backupType) {
        this.backupType = backupType;
    }

    public Integer getBackupMode() {
        return backupMode;
    }

    public void setBackupMode(Integer backupMode) {
        this.backupMode = backupMode;
    }

    public Integer getBackupStatus() {
        return backupStatus;
    }

    /**
     * Status codes are stored unchecked, so values outside 0 to 2 pass through.
     */
    public void setBackupStatus(Integer backupStatus) {
        this.backupStatus = backupStatus;
    }

    /**
     * The size is a Double in megabytes, for example 1.5 for a file of 1.5 MB, and no rounding is
     * done here.
     */
    public Double getBackupFileSize() {
        return backupFileSize;
    }

    public void setBackupFileSize(Double backupFileSize) {
        this.backupFileSize = backupFileSize;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getFileExpired() {
        return fileExpired;
    }

    public void setFileExpired(Integer fileExpired) {
        this.fileExpired = fileExpired;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(String gmtModified) {
        this.gmtModified = gmtModified;
    }
}
