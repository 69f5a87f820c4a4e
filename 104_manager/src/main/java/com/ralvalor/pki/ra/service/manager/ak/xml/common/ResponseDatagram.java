/*
 * Pairs a response head with a typed body, and passes T on to ResponseBody. It has an empty
 * constructor for Jackson and one that sets both parts.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.common;

/**
 * AK接口响应报文的数据部分
 */
public class ResponseDatagram<T> {

    /**
     * 报文头
     */
    private ResponseHead head;

    /**
     * 报文体
     */
    private ResponseBody<T> body;

    public ResponseDatagram() {
    }

    public ResponseDatagram(ResponseHead head, ResponseBody<T> body) {
        this.head = head;
        this.body = body;
    }

    public ResponseHead getHead() {
        return head;
    }

    public void setHead(ResponseHead head) {
        this.head = head;
    }

    public ResponseBody<T> getBody() {
        return body;
    }

    public void setBody(ResponseBody<T> body) {
        this.body = body;
    }
}
