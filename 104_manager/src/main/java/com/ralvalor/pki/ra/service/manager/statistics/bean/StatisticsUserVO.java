/*
 * One row of the per-user-type count report: a numeric type, its text label, and counts of normal
 * and disabled users with their total.
 */
package com.ralvalor.pki.ra.service.manager.statistics.bean;

import com.ralvalor.pki.ra.core.util.file.ExcelCell;

/**
 * 用户数量统计，按用户类型
 */
public class StatisticsUserVO {

    /**
     * Numeric type with no ExcelCell annotation; typeString carries the readable label that gets
     * the column title.
     */
    private Integer type;

    /** 用户类型 */
    @ExcelCell(title = "用户类型", width = 20, isDate = false)
    private String typeString;

    /** 正常 */
    @ExcelCell(title = "正常", width = 10, isDate = false)
    private Integer normal;

    /** 停用 */
    @ExcelCell(title = "停用", width = 10, isDate = false)
    private Integer disabled;

    /** 合计 */
    @ExcelCell(title = "合计", width = 10, isDate = false)
    private Integer total;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public Integer getNormal() {
        return normal;
    }

    public void setNormal(Integer normal) {
        this.normal = normal;
    }

    public Integer getDisabled() {
        return disabled;
    }

    public void setDisabled(Integer disabled) {
        this.disabled = disabled;
    }

    public Integer getTotal() {
        return total;
    }

    /**
     * Not derived here: for 4 normal and 1 disabled the caller must set 5, and as an Integer an
     * unset total is null.
     */
    public void setTotal(Integer total) {
        this.total = total;
    }
}
