package com.ralvalor.pki.gmssl.https;

/**
 * GMHttpsClient / GMHttpsServer 支持的请求方式，名称即 HTTP 方法名
 */
public enum GMHttpsMethod {
    GET,
    POST
}
