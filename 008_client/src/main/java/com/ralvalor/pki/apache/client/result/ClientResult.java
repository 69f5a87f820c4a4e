/*
 * Holds a status code together with either an error bean or a response object; the class exposes
 * setters only.
 */
package com.ralvalor.pki.apache.client.result;

import com.ralvalor.pki.apache.client.core.ClientErrorBean;

/**
 * 调用结果：非 200 时为状态码与错误信息，200 时为响应内容
 */
public class ClientResult {

    private int code;

    private ClientErrorBean clientErrorBean;

    private Object info;

    public void setCode(int code) {
        this.code = code;
    }

    public void setClientErrorBean(ClientErrorBean clientErrorBean) {
        this.clientErrorBean = clientErrorBean;
    }

    public void setInfo(Object info) {
        this.info = info;
    }
}
