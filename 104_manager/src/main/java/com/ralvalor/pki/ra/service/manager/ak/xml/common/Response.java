/*
 * Top-level AK response model. @JacksonXmlRootElement makes the XML root element "response",
 * wrapping a typed datagram and a signature. The no-argument constructor and the setters let
 * Jackson create instances; the two-argument constructor fills both parts at once.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.common;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * AK接口响应公共模型
 */
@JacksonXmlRootElement(localName = "response")
public class Response<T> {

    /**
     * 响应数据报文体
     */
    private ResponseDatagram<T> datagram;

    /**
     * 签名
     */
    private Signature signature;

    public Response() {
    }

    /**
     * Stores both references as given; a null signature is allowed here.
     */
    public Response(ResponseDatagram<T> datagram, Signature signature) {
        this.datagram = datagram;
        this.signature = signature;
    }

    public ResponseDatagram<T> getDatagram() {
        return datagram;
    }

    public void setDatagram(ResponseDatagram<T> datagram) {
        this.datagram = datagram;
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }
}
