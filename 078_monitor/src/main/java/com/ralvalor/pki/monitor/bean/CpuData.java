/*
 * Result of one CPU sample: usage as a percentage and the processor count. Both boxed fields stay
 * null until set.
 */
package com.ralvalor.pki.monitor.bean;

/**
 * CPU利用率采集结果
 */
public class CpuData {

    /**
     * CPU利用率（百分比）
     */
    private Double usage;

    /**
     * CPU核数
     */
    private Integer cpuNum;

    public Double getUsage() {
        return usage;
    }

    public void setUsage(Double usage) {
        this.usage = usage;
    }

    public Integer getCpuNum() {
        return cpuNum;
    }

    public void setCpuNum(Integer cpuNum) {
        this.cpuNum = cpuNum;
    }

    @Override
    public String toString() {
        return "CpuData{" +
                "usage=" + usage +
                ", cpuNum=" + cpuNum +
                '}';
    }
}
