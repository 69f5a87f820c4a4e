/*
 * Formats, parses and shifts dates for the backup code, using yyyy-MM-dd HH:mm:ss as the default
 * pattern. Every method builds its own SimpleDateFormat or Calendar, so no formatter is shared
 * between calls.
 */
package com.ralvalor.pki.backup.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 备份用日期工具
 */
public class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    public static String getCurrentTime() {
        return getCurrentTime(DEFAULT_PATTERN);
    }

    public static String getCurrentTime(String pattern) {
        return dateToString(new Date(), pattern);
    }

    public static String getCurrentDate(String pattern) {
        return dateToString(new Date(), pattern);
    }

    public static String dateToString(Date date, String pattern) {
        // A null date gives null rather than a string.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String longToStr(long time) {
        return dateToString(new Date(time), DEFAULT_PATTERN);
    }

    public static Date strToDate(String date) {
        try {
            // Only the default pattern is accepted; a ParseException is rethrown as the unchecked
            // IllegalArgumentException.
            return new SimpleDateFormat(DEFAULT_PATTERN).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 当前时间加若干天
     */
    public static String plusDay(int days, String pattern) {
        // Calendar.add carries over month and year boundaries, so adding 3 days to the 30th of a
        // 31-day month gives the 2nd of the next month.
        return dateToString(getIntervalDate(new Date(), Calendar.DAY_OF_MONTH, days), pattern);
    }

    /**
     * 当前时间加若干秒
     */
    public static String plusSecond(int seconds, String pattern) {
        return dateToString(getIntervalDate(new Date(), Calendar.SECOND, seconds), pattern);
    }

    /**
     * 给定时间在日历字段field上加amount
     */
    public static Date getIntervalDate(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * 指定时刻执行一次的6位cron表达式：秒 分 时 日 月 ?
     */
    public static String getCron6(Date date) {
        // Fields are written without leading zeros in the order second, minute, hour, day, month,
        // with ? in the day-of-week position; second 5, minute 3 and hour 14 give "5 3 14 d M ?".
        // The expression has no year field.
        return new SimpleDateFormat("s m H d M ?").format(date);
    }

    /**
     * 按数据库类型转换用于比较的时间：SQLite中日期以毫秒数存储，MySQL直接使用默认格式字符串
     */
    public static String getDbTime(int databaseType, String time) {
        // The fully qualified name is needed because the core class has the same simple name as
        // this one.
        return com.ralvalor.pki.core.utils.DateUtils.getDbTime(databaseType, time);
    }
}
