/*
 * Finds the client address from proxy headers, falling back to the socket peer.
 */
package com.ralvalor.pki.common.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 客户端IP获取：优先取代理转发头中的首个地址
 */
public class IpUtils {

    public static String getIpAddress(HttpServletRequest request) {
        for (String header : new String[]{"X-Forwarded-For", "Proxy-Client-IP", "X-Real-IP"}) {
            String ip = request.getHeader(header);
            if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
                // Headers are tried in order, and blank or "unknown" values move on to the next
                // one. For X-Forwarded-For "a, b", the first entry "a" is returned.
                return ip.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }
}
