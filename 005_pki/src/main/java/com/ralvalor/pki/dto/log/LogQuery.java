/*
 * Bundles the filter values for searching operation logs: operator name and DN, operation type
 * code, client IP and a start/end time range. Every field is a nullable reference with no checks,
 * so an unset filter simply holds null. Nothing here checks that startDate comes before endDate.
 */
package com.ralvalor.pki.dto.log;

import java.util.Date;

public class LogQuery {
    //操作员
    private String operateName;
    //操作类型
    private String operateTypeCode;
    //操作ip
    private String operateIp;
    //开始时间
    private Date startDate;
    //终止时间
    private Date endDate;
    //操作dn
    private String operateDn;


    public String getOperateDn() {
        return operateDn;
    }

    public void setOperateDn(String operateDn) {
        this.operateDn = operateDn;
    }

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

    /**
     * startDate and endDate are independent fields; setting one neither requires nor adjusts the
     * other.
     */
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        // Prints every filter, with unset ones shown as null, which lets the whole query be logged
        // in one line.
        return "LogQuery{" +
                "operateName='" + operateName + '\'' +
                ", operateTypeCode='" + operateTypeCode + '\'' +
                ", operateIp='" + operateIp + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", operateDn='" + operateDn + '\'' +
                '}';
    }
}
