/*
 * Writes a status, a UTF-8 JSON content type and a body text to a response. The three security
 * filters here call it when they deny access.
 */
package com.ralvalor.pki.ca.security.filter;

import java.io.IOException;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.util.WebUtils;

/**
 * 过滤器拒绝访问时的响应
 */
final class FilterResponses {

    private FilterResponses() {
    }

    static void write(ServletResponse response, int status, String content) throws IOException {
        HttpServletResponse httpResponse = WebUtils.toHttp(response);
        httpResponse.setStatus(status);
        // The content type with its charset is set before getWriter, so the writer encodes the
        // body as UTF-8. Calling getWriter first would fix the container's default encoding
        // instead.
        httpResponse.setContentType("application/json;charset=UTF-8");
        httpResponse.getWriter().write(content);
    }
}
