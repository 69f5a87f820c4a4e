/*
 * Generic response body holding the typed configuration payload. It has an empty constructor for
 * Jackson and one that sets the payload directly.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.common;

/**
 * AK接口响应报文体
 */
public class ResponseBody<T> {

    /**
     * 业务数据
     */
    private T configuration;

    public ResponseBody() {
    }

    public ResponseBody(T configuration) {
        this.configuration = configuration;
    }

    public T getConfiguration() {
        return configuration;
    }

    public void setConfiguration(T configuration) {
        this.configuration = configuration;
    }
}
