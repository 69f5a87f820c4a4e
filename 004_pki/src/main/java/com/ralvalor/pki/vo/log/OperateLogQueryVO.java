/*
 * Holds the filters and paging values for an operation log search. Unset filters stay null, and
 * paging defaults to page 1 with 10 rows.
 */
package com.ralvalor.pki.vo.log;

/**
 * 操作日志查询条件，时间为毫秒数
 */
public class OperateLogQueryVO {

    /** 操作者名称 */
    private String operateName;

    /** 操作类型 */
    private String operateTypeCode;

    /** 客户端IP */
    private String operateIp;

    /** 开始时间 */
    private Long startDate;

    /** 结束时间 */
    private Long endDate;

    /** 页码 */
    private Integer pageNo = 1;

    /** 分页大小 */
    private Integer pageSize = 10;

    /**
     * Filters by operator name; the list row calls the same value operatorName.
     */
    public String getOperateName() {
        return operateName;
    }

    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }

    public String getOperateTypeCode() {
        return operateTypeCode;
    }

    public void setOperateTypeCode(String operateTypeCode) {
        this.operateTypeCode = operateTypeCode;
    }

    public String getOperateIp() {
        return operateIp;
    }

    public void setOperateIp(String operateIp) {
        this.operateIp = operateIp;
    }

    public Long getStartDate() {
        return startDate;
    }

    /**
     * Both range ends are Long milliseconds, so either can be null when that end is not given;
     * nothing here checks that start is before end.
     */
    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    /**
     * A null passed here replaces the default, just as with pageSize below.
     */
    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
