/*
 * Wraps every request in a ContentCachingRequestWrapper ahead of all other filters, so body bytes
 * read downstream are kept and can be read again later.
 */
package com.ralvalor.pki.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * 缓存请求体，供切面（RpcAspect）在请求体被读取后再次取得原文
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class ContentCachingFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        // The wrapper caches only what has actually been read, so its cached copy stays empty
        // until something downstream consumes the body.
        filterChain.doFilter(new ContentCachingRequestWrapper(request), response);
    }
}
