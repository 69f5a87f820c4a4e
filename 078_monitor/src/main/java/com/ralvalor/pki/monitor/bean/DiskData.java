/*
 * Disk totals in MB across the counted block-device mounts, plus usage in percent. The collector
 * truncates each MB figure separately, so used plus free can be one less than total.
 */
package com.ralvalor.pki.monitor.bean;

/**
 * 磁盘采集结果（全部本地文件系统合计），单位MB
 */
public class DiskData {

    /**
     * 磁盘总量
     */
    private Long total;

    /**
     * 已使用
     */
    private Long used;

    /**
     * 可用
     */
    private Long free;

    /**
     * 磁盘使用率（百分比）
     */
    private Double usage;

    /**
     * Example: 3.5 MB total and 1.6 MB free give total 3, free 1 and used (1.9 MB) 1, which sum to
     * 2 rather than 3.
     */
    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getUsed() {
        return used;
    }

    public void setUsed(Long used) {
        this.used = used;
    }

    public Long getFree() {
        return free;
    }

    public void setFree(Long free) {
        this.free = free;
    }

    public Double getUsage() {
        return usage;
    }

    /**
     * The percentage is computed from raw byte counts, not from the truncated MB values.
     */
    public void setUsage(Double usage) {
        this.usage = usage;
    }

    @Override
    public String toString() {
        return "DiskData{" +
                "total=" + total +
                ", used=" + used +
                ", free=" + free +
                ", usage=" + usage +
                '}';
    }
}
