/*
 * Traffic trend query for one network interface, taking either a range type or start and end dates
 * as yyyyMMdd strings. No field is constrained here.
 */
package com.ralvalor.pki.vo.home;

/**
 * 网卡流量趋势查询：网卡、范围或起止日期（yyyyMMdd）
 */
public class EthernetTrendVO {

    /** 网卡名称 */
    private String dev;

    /** 查询范围 */
    private Integer rangeType;

    /** 开始日期 */
    private String startDate;

    /** 结束日期 */
    private String endDate;

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public Integer getRangeType() {
        return rangeType;
    }

    public void setRangeType(Integer rangeType) {
        this.rangeType = rangeType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
