/*
 * Holds the audit and archiving settings and renders them either as Chinese text for the audit log
 * or as a plain field dump. Every field is boxed, so any of them may be null and prints as "null".
 */
package com.ralvalor.pki.ra.core.config;

import java.io.Serializable;

/**
 * 审计参数配置（归档配置）
 */
public class ArchiveConfigBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 审计日志最大条数
     */
    private Integer maxAuditLogLimit;
    /**
     * 日志审计周期（天）
     */
    private Integer auditLogPeriod;
    /**
     * 是否自动归档 1-开启 0-关闭
     */
    private Integer autoArchiveFlag;
    /**
     * 自动归档周期（cron表达式）
     */
    private String autoArchiveCron;
    /**
     * 自动归档周期（天）
     */
    private Integer autoArchivePeriod;
    /**
     * 归档多少天前的日志
     */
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

    public String getAutoArchiveCron() {
        return autoArchiveCron;
    }

    public void setAutoArchiveCron(String autoArchiveCron) {
        this.autoArchiveCron = autoArchiveCron;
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
     * 审计日志中记录的中文描述
     */
    public String toCNString() {
        // autoArchiveFlag shows 开启 only when it equals 1; 0, any other value and null show 关闭. For
        // example, cron "0 0 2 * * ?" with period 7 gives "自动归档周期：0 0 2 * * ?（7天）".
        return "审计日志最大条数：" + maxAuditLogLimit + "，日志审计周期（天）：" + auditLogPeriod
                + "，自动归档：" + (Integer.valueOf(1).equals(autoArchiveFlag) ? "开启" : "关闭")
                + "，自动归档周期：" + autoArchiveCron + "（" + autoArchivePeriod + "天）"
                + "，归档天数：" + autoArchiveAgo;
    }

    @Override
    public String toString() {
        // Debug form listing every field; only the cron string is quoted.
        return "ArchiveConfigBean{maxAuditLogLimit=" + maxAuditLogLimit + ", auditLogPeriod=" + auditLogPeriod
                + ", autoArchiveFlag=" + autoArchiveFlag + ", autoArchiveCron='" + autoArchiveCron
                + "', autoArchivePeriod=" + autoArchivePeriod + ", autoArchiveAgo=" + autoArchiveAgo + "}";
    }
}
