/*
 * Carries the five audit parameters an auditor submits; toCNString renders them as one readable
 * line of text.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

/**
 * 审计参数配置请求
 */
public class ArchiveConfigVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer maxAuditLogLimit; // 审计日志最大条数
    private Integer auditLogPeriod; // 周期审计间隔（小时）
    /**
     * Only the value 1 counts as on; 0, null or any other value prints as off in toCNString.
     */
    private Integer autoArchiveFlag; // 是否自动归档 1-开启 0-关闭
    private String autoArchivePeriod; // 自动归档周期（cron表达式）
    private Integer autoArchiveAgo; // 归档多少天前的日志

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

    public String getAutoArchivePeriod() {
        return autoArchivePeriod;
    }

    public void setAutoArchivePeriod(String autoArchivePeriod) {
        this.autoArchivePeriod = autoArchivePeriod;
    }

    public Integer getAutoArchiveAgo() {
        return autoArchiveAgo;
    }

    public void setAutoArchiveAgo(Integer autoArchiveAgo) {
        this.autoArchiveAgo = autoArchiveAgo;
    }

    /**
     * 自动归档周期在配置中保存为autoArchiveCron
     */
    public String getAutoArchiveCron() {
        // Returns the same field as getAutoArchivePeriod; there is no matching setter, so only
        // setAutoArchivePeriod changes the value.
        return autoArchivePeriod;
    }

    public String toCNString() {
        // Null fields print as "null" through string concatenation. For example, limit 10000,
        // period 24, flag 1 and days 30 give "审计日志最大条数：10000，周期审计间隔（小时）：24，自动归档：开启，…，归档天数：30".
        return "审计日志最大条数：" + maxAuditLogLimit + "，周期审计间隔（小时）：" + auditLogPeriod
                + "，自动归档：" + (Integer.valueOf(1).equals(autoArchiveFlag) ? "开启" : "关闭")
                + "，自动归档周期：" + autoArchivePeriod + "，归档天数：" + autoArchiveAgo;
    }

}
