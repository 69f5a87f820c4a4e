/*
 * Memory figures in MB with usage in percent. Each MB value is truncated from a kB count
 * separately, so used plus free may fall one short of total.
 */
package com.ralvalor.pki.monitor.bean;

/**
 * 内存采集结果，单位MB
 */
public class MemoryData {

    /**
     * 内存总量
     */
    private Long total;

    /**
     * 已使用内存
     */
    private Long used;

    /**
     * 空闲内存
     */
    private Long free;

    /**
     * 内存使用率（百分比）
     */
    private Double usage;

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

    /**
     * MemoryCollector stores MemAvailable here when the kernel reports it, and MemFree otherwise,
     * so this is available memory rather than strictly unused memory.
     */
    public Long getFree() {
        return free;
    }

    public void setFree(Long free) {
        this.free = free;
    }

    public Double getUsage() {
        return usage;
    }

    public void setUsage(Double usage) {
        this.usage = usage;
    }

    @Override
    public String toString() {
        return "MemoryData{" +
                "total=" + total +
                ", used=" + used +
                ", free=" + free +
                ", usage=" + usage +
                '}';
    }
}
