/*
 * JSON-RPC 2.0 request holding protocol version, method name, params and id. params and id are
 * typed Object so any JSON shape the protocol allows can be bound; toString prints all four
 * fields.
 */
package com.ralvalor.pki.vo.gateway;

/**
 * rpc请求（JSON-RPC 2.0）
 */
public class RpcReqVO {

    /** 协议版本 */
    private String jsonrpc;

    /** 方法名 */
    private String method;

    /** 参数 */
    private Object params;

    /** 请求ID */
    private Object id;

    public String getJsonrpc() {
        return jsonrpc;
    }

    public void setJsonrpc(String jsonrpc) {
        this.jsonrpc = jsonrpc;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "RpcReqVO{" +
                "jsonrpc=" + jsonrpc + ", " +
                "method=" + method + ", " +
                "params=" + params + ", " +
                "id=" + id +
                '}';
    }
}
