/*
 * Plain holder for the AK request head strings. The method field matches the datagram/head/method
 * element whose text the controller switches on to choose the handler. None of the fields are
 * checked here.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.common;

/**
 * AK接口请求报文头
 */
public class RequestHead {

    /**
     * 接口版本
     */
    private String version;

    /**
     * 接口方法
     */
    private String method;

    /**
     * 交易流水号
     */
    private String transactionCode;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }
}
