/*
 * Run-log download request holding start and end times as millisecond values and the application
 * context path. No field is constrained, so any may arrive null.
 */
package com.ralvalor.pki.vo.config;

/**
 * 运行日志下载：起止时间（毫秒）及应用上下文路径
 */
public class DownloadRunLogReqVO {

    /** 开始时间 */
    private Long startDate;

    /** 结束时间 */
    private Long endDate;

    /** 应用上下文路径 */
    private String contextPath;

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }
}
