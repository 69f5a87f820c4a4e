/*
 * Generic AK request body; the configuration field holds the request payload, whose type T the
 * concrete request class fixes.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.common;

/**
 * AK接口请求报文体
 */
public class RequestBody<T> {

    /**
     * 业务数据
     */
    private T configuration;

    public T getConfiguration() {
        return configuration;
    }

    public void setConfiguration(T configuration) {
        this.configuration = configuration;
    }
}
