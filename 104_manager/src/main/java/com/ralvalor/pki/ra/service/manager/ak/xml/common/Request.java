/*
 * Generic XML request envelope that pairs a payload of type T, held in datagram, with its
 * signature; each request class here fixes T and names the root element request.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.common;

/**
 * 接口请求公共模型
 */
public abstract class Request<T> {

    /** 请求数据报文体 */
    private RequestDatagram<T> datagram;

    /** 签名 */
    private Signature signature;

    public RequestDatagram<T> getDatagram() {
        return datagram;
    }

    public void setDatagram(RequestDatagram<T> datagram) {
        this.datagram = datagram;
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }
}
