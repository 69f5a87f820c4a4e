/*
 * Trend range codes paired with a span of days: TODAY uses 0 days, WEEK 7 and MONTH 30.
 */
package com.ralvalor.pki.common.enums;

/**
 * 首页趋势查询范围：1-当日；2-近7天；3-近30天
 */
public enum HomeTrendRangeEnum {

    TODAY(1, 0),
    WEEK(2, 7),
    MONTH(3, 30);

    public final Integer value;

    public final int days;

    HomeTrendRangeEnum(Integer value, int days) {
        this.value = value;
        this.days = days;
    }
}
