/*
 * Contract that ApacheClientHttpUtils reads to build one request: target, method, body or query
 * parameters, headers and connection flags; BASE_URL is a shared path prefix available to
 * implementations.
 */
package com.ralvalor.pki.cams.httpClient;

import java.util.Map;

public interface HttpParams {
    String BASE_URL = "/cams";


    String getUrl();

    /**
     * 获取body
     */
    String body();

    /**
     * 获取params
     */
    Map<String, String> pathVariables();

    /**
     * 是否启用https
     */
    boolean enableHttps();

    /**
     * 是否启用国密算法
     */
    boolean enableGMSSL();


    /**
     * 获取http method 类型
     */
    String httpMethod();

    /**
     * 获取header
     */
    Map<String, Object> headers();
}
