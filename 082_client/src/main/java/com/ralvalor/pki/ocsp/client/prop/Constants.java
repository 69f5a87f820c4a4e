/*
 * Process-wide mutable settings that stay null until OCSPPropConfig copies them from the Spring
 * environment on context refresh. The client classes read them statically.
 */
package com.ralvalor.pki.ocsp.client.prop;

public class Constants {
    //OCSP请求超时时间
    public static Integer HTTPREQ_TIMEOUT;

    // OCSP_SERVER服务地址
    public static String HTTPREQ_URL;
    //待查用户证书
    public static String USER_CERT_PATH;
    //CA签发证书
    public static String ISSUER_CERT_PATH;

    //客户端摘要算法
    public static String Client_DIGEST_ALG;

    //客户端请求响应类型
    public static Integer CLIENT_RESPSONSE_TYPE;

    public static String SDF_CRYPTO_TYPE;
}
