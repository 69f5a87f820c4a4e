/*
 * Immutable pair of a utilization value and a preformatted time string. Both are set only through
 * the constructor and read through the two getters.
 */
package com.ralvalor.pki.monitor.service.bean;

import java.math.BigDecimal;

/**
 * CPU利用率展示对象
 */
public class MonitorCpuVO {

    /**
     * CPU利用率，保留2位小数
     */
    private BigDecimal utilization;

    /**
     * 采集时间 yyyy-MM-dd HH:mm:ss
     */
    private String time;

    public MonitorCpuVO(BigDecimal utilization, String time) {
        this.utilization = utilization;
        this.time = time;
    }

    public BigDecimal getUtilization() {
        return utilization;
    }

    public String getTime() {
        return time;
    }
}
