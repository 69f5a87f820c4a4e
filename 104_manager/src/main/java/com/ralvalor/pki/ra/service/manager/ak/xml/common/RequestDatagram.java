/*
 * Pairs a request head with a typed body. T is passed on to RequestBody, so the body's
 * configuration has the concrete request type.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.common;

/**
 * AK接口请求报文的数据部分
 */
public class RequestDatagram<T> {

    /**
     * 报文头
     */
    private RequestHead head;

    /**
     * 报文体
     */
    private RequestBody<T> body;

    public RequestHead getHead() {
        return head;
    }

    public void setHead(RequestHead head) {
        this.head = head;
    }

    public RequestBody<T> getBody() {
        return body;
    }

    public void setBody(RequestBody<T> body) {
        this.body = body;
    }
}
