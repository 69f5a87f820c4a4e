/*
 * Converts between date strings and epoch milliseconds with SimpleDateFormat, in the JVM default
 * time zone.
 */
package com.ralvalor.pki.license.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期字符串与毫秒数之间的转换
 */
public class DateTimeUtil {

    private static final String YMD_FORMAT = "yyyy-MM-dd";

    /**
     * 某天（yyyy-MM-dd）零点的毫秒数
     */
    public static long ymdDateTimeStrToLong(String ymd) throws ParseException {
        // A new formatter on each call because SimpleDateFormat is not thread-safe; "2021-03-01"
        // yields local midnight of that day, and unparseable input throws ParseException.
        return new SimpleDateFormat(YMD_FORMAT).parse(ymd).getTime();
    }

    /**
     * 毫秒数按给定格式转为字符串
     */
    public static String longToDateStr(long time, String format) {
        return new SimpleDateFormat(format).format(new Date(time));
    }
}
