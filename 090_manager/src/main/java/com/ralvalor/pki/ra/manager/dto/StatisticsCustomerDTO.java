/*
 * Holds one row of counts, labelled by customerSysNumber and customerSysName, as a mutable bean
 * whose setters store values unchanged.
 */
package com.ralvalor.pki.ra.manager.dto;

/**
 * 接入实体证书统计
 */
public class StatisticsCustomerDTO {

    private String customerSysNumber;

    private String customerSysName;

    /**
     * Counts are boxed Integers, so an unset count is null rather than 0, and unboxing it throws
     * NullPointerException.
     */
    private Integer normal;

    private Integer outdate;

    private Integer revoked;

    private Integer freeze;

    /**
     * total is set on its own and never computed here. Nothing checks that it equals normal +
     * outdate + revoked + freeze, for example 3 + 1 + 0 + 2 = 6.
     */
    private Integer total;

    public String getCustomerSysNumber() {
        return customerSysNumber;
    }

    public void setCustomerSysNumber(String customerSysNumber) {
        this.customerSysNumber = customerSysNumber;
    }

    public String getCustomerSysName() {
        return customerSysName;
    }

    public void setCustomerSysName(String customerSysName) {
        this.customerSysName = customerSysName;
    }

    public Integer getNormal() {
        return normal;
    }

    public void setNormal(Integer normal) {
        this.normal = normal;
    }

    public Integer getOutdate() {
        return outdate;
    }

    public void setOutdate(Integer outdate) {
        this.outdate = outdate;
    }

    public Integer getRevoked() {
        return revoked;
    }

    public void setRevoked(Integer revoked) {
        this.revoked = revoked;
    }

    public Integer getFreeze() {
        return freeze;
    }

    public void setFreeze(Integer freeze) {
        this.freeze = freeze;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
