/*
 * Regex checks for IPv4 text and for 11-digit numbers that start with 1; a null argument returns
 * false instead of throwing.
 */
package com.ralvalor.pki.ra.service.manager.utils;

import java.util.regex.Pattern;

/**
 * 常用参数格式校验
 */
public class ParmsCommonVerifyUtil {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private ParmsCommonVerifyUtil() {
    }

    public static boolean isIpv4(String ip) {
        return null != ip && IPV4.matcher(ip).matches();
    }

    public static boolean isMobile(String mobile) {
        return null != mobile && MOBILE.matcher(mobile).matches();
    }
}
