/*
 * Holds the audit settings as five nullable integers and renders them through toCNString as one
 * labelled sentence.
 */
package com.ralvalor.pki.ra.service.manager.system.bean;
/**
 * 审计参数配置
 */
public class ArchiveConfigVO {

    private Integer maxAuditLogLimit;

    private Integer auditLogPeriod;

    /**
     * Only the value 1 counts as enabled in toCNString; 0, any other number or null all show as
     * 关闭.
     */
    private Integer autoArchiveFlag;

    private Integer autoArchivePeriod;

    private Integer autoArchiveAgo;

    public Integer getMaxAuditLogLimit() {
        return maxAuditLogLimit;
    }

    public void setMaxAuditLogLimit(Integer maxAuditLogLimit) {
        this.maxAuditLogLimit = maxAuditLogLimit;
    }

    public Integer getAuditLogPeriod() {
        return auditLogPeriod;
    }

    public void setAuditLogPeriod(Integer auditLogPeriod) {
        this.auditLogPeriod = auditLogPeriod;
    }

    public Integer getAutoArchiveFlag() {
        return autoArchiveFlag;
    }

    public void setAutoArchiveFlag(Integer autoArchiveFlag) {
        this.autoArchiveFlag = autoArchiveFlag;
    }

    public Integer getAutoArchivePeriod() {
        return autoArchivePeriod;
    }

    public void setAutoArchivePeriod(Integer autoArchivePeriod) {
        this.autoArchivePeriod = autoArchivePeriod;
    }

    public Integer getAutoArchiveAgo() {
        return autoArchiveAgo;
    }

    public void setAutoArchiveAgo(Integer autoArchiveAgo) {
        this.autoArchiveAgo = autoArchiveAgo;
    }

    /**
     * 审计员操作日志中记录的中文描述
     */
    public String toCNString() {
        // equals is called on the constant 1, so a null flag reads as off without a
        // NullPointerException; the other four fields are concatenated directly and print null
        // when unset, and a limit of 1000 shows as 审计日志最大条数：1000.
        return "审计日志最大条数：" + maxAuditLogLimit + "，日志审计周期（小时）：" + auditLogPeriod
                + "，自动归档：" + (Integer.valueOf(1).equals(autoArchiveFlag) ? "开启" : "关闭")
                + "，自动归档周期（每月几号）：" + autoArchivePeriod + "，归档天数：" + autoArchiveAgo;
    }
}
