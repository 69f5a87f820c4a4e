/*
 * Converts between epoch milliseconds, Date and strings in the fixed patterns declared here. It
 * also gives the current time in the form that database comparisons use. Each format or parse call
 * builds a new SimpleDateFormat, so no formatter is shared, and all patterns use the JVM default
 * time zone.
 */
package com.ralvalor.pki.ca.core.util.time;

import com.ralvalor.pki.core.bean.DatabaseTypeEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间与字符串、毫秒数之间的转换
 */
public class DateTimeUtil {

    /**
     * 数据库与接口中使用的时间格式
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 页面展示的时间格式
     */
    public static final String WEB_DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

    /**
     * 文件名中使用的时间格式
     */
    public static final String ZIP_DATE_TIME_FORMAT = "yyyyMMddHHmmss";

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    private DateTimeUtil() {
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static Date longToDate(long time) {
        return new Date(time);
    }

    /**
     * The boxed overload maps null to null instead of failing on unboxing.
     */
    public static Date longToDate(Long time) {
        return null == time ? null : new Date(time);
    }

    public static String longToDateStr(long time) {
        return dateToStr(new Date(time));
    }

    public static String dateToStr(Date date) {
        return dateToStr(date, DATE_TIME_FORMAT);
    }

    public static String dateToStr(Date date, String format) {
        // A null date yields null for every dateTo* method, since they all end here.
        return null == date ? null : new SimpleDateFormat(format).format(date);
    }

    public static String dateToWebStr(Date date) {
        return dateToStr(date, WEB_DATE_TIME_FORMAT);
    }

    public static String dateToZipStr(Date date) {
        return dateToStr(date, ZIP_DATE_TIME_FORMAT);
    }

    public static Date strToDate(String str) {
        return strToDate(str, DATE_TIME_FORMAT);
    }

    /**
     * 按格式解析时间，格式不符时抛出IllegalArgumentException
     */
    public static Date strToDate(String str, String format) {
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over, and a
            // month of 13 becomes January of the next year. Text after a successful match is
            // ignored.
            return new SimpleDateFormat(format).parse(str);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static long dateTimeStrToLong(String str) {
        return strToDate(str).getTime();
    }

    /**
     * 某天（yyyy-MM-dd）零点的毫秒数
     */
    public static long getStartTime(String day) {
        // Parsing only the date part gives midnight at the start of that day in the default time
        // zone.
        return strToDate(day, DATE_FORMAT).getTime();
    }

    /**
     * 比较两个时间：date1早于date2返回-1，相等返回0，晚于返回1
     */
    public static int compare(Date date1, Date date2) {
        // signum folds compareTo's result into -1, 0 or 1. A null argument on either side throws.
        return Integer.signum(date1.compareTo(date2));
    }

    /**
     * 当前时间在SQL中比较时使用的值：SQLite中时间以毫秒数保存，其它数据库为时间字符串
     *
     * @param dbType 数据库类型（1-MySQL 2-SQLite）
     */
    public static Object getTimeObject(int dbType) {
        // For the SQLite type, the current milliseconds are returned as a Long. Every other type
        // gets the current time as a DATE_TIME_FORMAT string.
        if (DatabaseTypeEnum.SQLITE.type == dbType) {
            return getCurrentTime();
        }
        return dateToStr(new Date());
    }
}
