/*
 * One row of the per-template certificate count report; each field carries an ExcelCell title and
 * width. Counts are primitive ints, so unset ones read 0, unlike the Integer counts in
 * StatisticsCustomerVO.
 */
package com.ralvalor.pki.ra.service.manager.statistics.bean;

import com.ralvalor.pki.ra.core.util.file.ExcelCell;

/**
 * 证书数量统计，按模板（最后一行为合计）
 */
public class StatisticsCertVO {

    /** 模板名称 */
    @ExcelCell(title = "模板名称", width = 30, isDate = false)
    private String tempName;

    /** 正常 */
    @ExcelCell(title = "正常", width = 10, isDate = false)
    private int normal;

    /** 已过期 */
    @ExcelCell(title = "已过期", width = 10, isDate = false)
    private int outdate;

    /** 已撤销 */
    @ExcelCell(title = "已撤销", width = 10, isDate = false)
    private int revoked;

    /** 已冻结 */
    @ExcelCell(title = "已冻结", width = 10, isDate = false)
    private int freeze;

    /** 合计 */
    @ExcelCell(title = "合计", width = 10, isDate = false)
    private int total;

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public int getNormal() {
        return normal;
    }

    public void setNormal(int normal) {
        this.normal = normal;
    }

    public int getOutdate() {
        return outdate;
    }

    public void setOutdate(int outdate) {
        this.outdate = outdate;
    }

    public int getRevoked() {
        return revoked;
    }

    public void setRevoked(int revoked) {
        this.revoked = revoked;
    }

    public int getFreeze() {
        return freeze;
    }

    public void setFreeze(int freeze) {
        this.freeze = freeze;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Stored as given; nothing here sums the four status counts, so with normal 5, outdate 1,
     * revoked 2 and freeze 0 the caller must set 8 itself.
     */
    public void setTotal(int total) {
        this.total = total;
    }
}
