/*
 * Lists the two HTTP methods, each carrying its own name as the string getName returns.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * HTTP请求方法
 */
public enum ReqMethodEnum {

    GET("GET"), POST("POST");

    private String name;

    ReqMethodEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
