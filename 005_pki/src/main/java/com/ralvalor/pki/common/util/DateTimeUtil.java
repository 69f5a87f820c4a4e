/*
 * Formats dates as text, by default to second precision.
 */
package com.ralvalor.pki.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateTimeUtil {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String dateToStr(Date date) {
        return dateToStr(date, DEFAULT_PATTERN);
    }

    public static String dateToStr(Date date, String pattern) {
        // A new SimpleDateFormat is built on each call because that class is not thread-safe. A
        // null date returns null.
        return null == date ? null : new SimpleDateFormat(pattern).format(date);
    }
}
