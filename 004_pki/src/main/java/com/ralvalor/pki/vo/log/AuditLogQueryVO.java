/*
 * Holds the filters and paging values for an audit log search; any filter left null is simply
 * unset, and paging starts at page 1 with 10 rows.
 */
package com.ralvalor.pki.vo.log;

/**
 * 审计日志查询条件
 */
public class AuditLogQueryVO {

    /** 卡号 */
    private String cardNo;

    /** 证书序列号 */
    private String sn;

    /** 动作编码，多个以#分隔 */
    private String type;

    /** 开始时间 */
    private String startDate;

    /** 结束时间 */
    private String endDate;

    /** 页码 */
    private Integer pageNo = 1;

    /** 分页大小 */
    private Integer pageSize = 10;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getType() {
        return type;
    }

    /**
     * Several action codes may be packed into one string joined by '#', for example "A#B", so
     * whatever reads this must split it before matching; a single code needs no separator.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * Start and end are plain strings, unlike the millisecond Longs in OperateLogQueryVO, so their
     * format is whatever the consumer parses.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    /**
     * A null passed here replaces the default of 1; no range check is made.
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
