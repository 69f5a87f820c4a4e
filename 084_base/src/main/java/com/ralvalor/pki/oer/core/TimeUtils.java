package com.ralvalor.pki.oer.core;

import java.util.Calendar;
import java.util.Date;

/**
 * Time32 的时间工具：以 2004-01-01 00:00:00 UTC 起算的秒数
 */
public class TimeUtils {

    /** 2004-01-01 00:00:00 UTC 的毫秒数 */
    private static final long BASE_TIME_MILLIS = 1072915200000L;

    /**
     * @return 当前时间
     */
    public static long getNowTime() {
        return (System.currentTimeMillis() - BASE_TIME_MILLIS) / 1000;
    }

    /**
     * @param years 年数
     * @return 当前时间之后 years 年
     */
    public static long getTimeAfterYear(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, years);
        return (calendar.getTimeInMillis() - BASE_TIME_MILLIS) / 1000;
    }

    /**
     * @param time Time32 的值
     * @return 对应的日期
     */
    public static Date getTimeFromNumber(long time) {
        return new Date(time * 1000 + BASE_TIME_MILLIS);
    }
}
