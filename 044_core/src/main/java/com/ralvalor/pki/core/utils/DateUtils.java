/*
 * Formats and parses dates with SimpleDateFormat, using a default pattern when none is given. It
 * also converts times into the form each database type compares against: epoch milliseconds for
 * SQLite, and for other databases the formatted string or a Date. Every call builds its own
 * formatter, so the methods share no state.
 */
package com.ralvalor.pki.core.utils;

import com.ralvalor.pki.core.bean.DatabaseTypeEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 日期时间工具
 */
public class DateUtils {

    /** 默认时间格式 */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * 按格式输出日期
     */
    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按格式解析日期字符串
     */
    public static Date stringToDate(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(date);
    }

    /**
     * 毫秒数按默认格式输出
     */
    public static String longToStr(long time) {
        return longToStr(time, DEFAULT_PATTERN);
    }

    /**
     * 毫秒数按格式输出，格式为空时用默认格式
     */
    public static String longToStr(long time, String pattern) {
        // A null or empty pattern falls back to the default; dateToString itself has no such
        // fallback.
        return dateToString(new Date(time), pattern == null || pattern.isEmpty() ? DEFAULT_PATTERN : pattern);
    }

    /**
     * 当前时间，默认格式
     */
    public static String getCurrDate() {
        return getCurrDate(DEFAULT_PATTERN);
    }

    /**
     * 当前时间，指定格式
     */
    public static String getCurrDate(String pattern) {
        return dateToString(new Date(), pattern);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 给定时间前若干小时的毫秒数
     */
    public static Long getDatePreviousHour(long time, int hours) {
        // Example: time 10,800,000 with hours 2 gives 10,800,000 - 7,200,000 = 3,600,000.
        return time - TimeUnit.HOURS.toMillis(hours);
    }

    /**
     * 两个日期相差的天数（不足一天不计）
     */
    public static Long getDays(Date begin, Date end) {
        // toDays truncates toward zero, so a gap of 47 hours gives 1 and an end 47 hours before
        // begin gives -1.
        return TimeUnit.MILLISECONDS.toDays(end.getTime() - begin.getTime());
    }

    /**
     * 按数据库类型转换用于比较的时间：SQLite中日期以毫秒数存储，MySQL直接使用默认格式字符串
     */
    public static String getDbTime(int databaseType, String time) {
        if (DatabaseTypeEnum.SQLITE.type == databaseType) {
            try {
                // The string is parsed with the default pattern in the JVM's default time zone;
                // text in any other layout makes parse fail, and the error is rethrown unchecked.
                return String.valueOf(stringToDate(time, DEFAULT_PATTERN).getTime());
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return time;
    }

    /**
     * 按数据库类型生成当前时间的参数值：SQLite为毫秒数，其他为日期
     */
    public static Object getTimeObject(int databaseType) {
        if (DatabaseTypeEnum.SQLITE.type == databaseType) {
            // The Object result is a Long for SQLite and a Date for every other type.
            return System.currentTimeMillis();
        }
        return new Date();
    }
}
