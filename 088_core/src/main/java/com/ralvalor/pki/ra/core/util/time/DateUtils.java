/*
 * Converts between Date, epoch milliseconds and text in the second-precision pattern, and counts
 * whole days between two dates. Each call builds a new SimpleDateFormat, because that class holds
 * mutable parsing state and one shared instance would not be thread-safe. A ParseException is
 * rethrown as IllegalArgumentException with the bad input in its message.
 */
package com.ralvalor.pki.ra.core.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具：日期时间字符串格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * 24 × 3600 × 1000 = 86,400,000 milliseconds. The long literals keep the product in long
     * arithmetic.
     */
    private static final long MS_PER_DAY = 24L * 3600L * 1000L;

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 当前日期时间字符串
     */
    public static String getCurrDate() {
        return dateToString(new Date(), DATE_TIME_PATTERN);
    }

    public static String dateToString(Date date, String pattern) {
        // SimpleDateFormat formats in the JVM default time zone, so the same instant can give
        // different text on hosts set to different zones.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 日期时间字符串转毫秒数
     */
    public static long dateTimeStrToLong(String dateTime) {
        // Text that does not match yyyy-MM-dd HH:mm:ss throws IllegalArgumentException through
        // strToDate instead of returning a value.
        return strToDate(dateTime).getTime();
    }

    /**
     * 毫秒数转日期时间字符串
     */
    public static String longToStr(long time) {
        return dateToString(new Date(time), DATE_TIME_PATTERN);
    }

    public static Date longToDate(long time) {
        return new Date(time);
    }

    /**
     * 日期时间字符串转日期
     */
    public static Date strToDate(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN).parse(dateTime);
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期时间格式错误:" + dateTime, e);
        }
    }

    /**
     * 日期字符串（yyyy-MM-dd）当天零点的毫秒数
     */
    public static long getStartTime(String date) {
        try {
            // The result is local midnight in the JVM default time zone for the given day, not
            // midnight UTC.
            return new SimpleDateFormat(DATE_PATTERN).parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式错误:" + date, e);
        }
    }

    /**
     * 两个日期之间相差的天数（不足一天的部分舍去）
     */
    public static Long getDays(Date start, Date end) {
        // Integer division truncates toward zero. A 36-hour gap gives 1, a 23-hour gap gives 0,
        // and an end 36 hours before the start gives -1.
        return (end.getTime() - start.getTime()) / MS_PER_DAY;
    }
}
