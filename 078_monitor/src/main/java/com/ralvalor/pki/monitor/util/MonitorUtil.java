/*
 * Formats a count of seconds as days, hours, minutes and seconds in Chinese units, leaving out
 * leading units that are zero.
 */
package com.ralvalor.pki.monitor.util;

/**
 * 监控工具类
 */
public class MonitorUtil {

    private MonitorUtil() {
    }

    /**
     * 秒数转为"x天x小时x分钟x秒"
     *
     * @param second 秒数
     * @return 时长描述
     */
    public static String secondToDate(long second) {
        long days = second / 86400;
        long hours = (second % 86400) / 3600;
        long minutes = (second % 3600) / 60;
        long seconds = second % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        // Once a larger unit is shown, smaller ones are kept even when zero: 90061 gives
        // 1天1小时1分钟1秒, 86400 gives 1天0小时0分钟0秒, and 59 gives only 59秒.
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            sb.append(minutes).append("分钟");
        }
        sb.append(seconds).append("秒");
        return sb.toString();
    }
}
