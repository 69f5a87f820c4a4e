/*
 * One row of the per-access-entity certificate count report; every field except the number carries
 * an ExcelCell title and width. Counts are Integer, so an unset count is null and adding counts
 * with + would throw NullPointerException on unboxing.
 */
package com.ralvalor.pki.ra.service.manager.statistics.bean;

import com.ralvalor.pki.ra.core.util.file.ExcelCell;

/**
 * 接入实体证书数量统计（最后一行为合计）
 */
public class StatisticsCustomerVO {

    /**
     * The only field with no ExcelCell annotation, so it gets no title or width; it sits beside
     * customerSysName as a separate value.
     */
    private String customerSysNumber;

    /** 接入实体名称 */
    @ExcelCell(title = "接入实体名称", width = 30, isDate = false)
    private String customerSysName;

    /** 正常 */
    @ExcelCell(title = "正常", width = 10, isDate = false)
    private Integer normal;

    /** 已过期 */
    @ExcelCell(title = "已过期", width = 10, isDate = false)
    private Integer outdate;

    /** 已撤销 */
    @ExcelCell(title = "已撤销", width = 10, isDate = false)
    private Integer revoked;

    /** 已冻结 */
    @ExcelCell(title = "已冻结", width = 10, isDate = false)
    private Integer freeze;

    /** 合计 */
    @ExcelCell(title = "合计", width = 10, isDate = false)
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

    /**
     * Stored as given, with no check that it equals the four status counts; for 3, 0, 1 and 1 the
     * caller must sum them to 5.
     */
    public void setTotal(Integer total) {
        this.total = total;
    }
}
