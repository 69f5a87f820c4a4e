/*
 * Maps each supported verb to its method-name string and tells which names carry a request body.
 */
package com.ralvalor.pki.gmssl.http.bean;

/**
 * HTTP 请求方式，getValue() 为 HttpURLConnection 接受的方法名
 */
public enum GMSSLHttpMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE");

    private String value;

    GMSSLHttpMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 带请求体的方法（POST、PUT）需要打开输出
     */
    public static boolean isDoOutput(String method) {
        // Compares case-sensitively, so "post" or null gives false; only the exact names POST and
        // PUT give true.
        return POST.value.equals(method) || PUT.value.equals(method);
    }
}
