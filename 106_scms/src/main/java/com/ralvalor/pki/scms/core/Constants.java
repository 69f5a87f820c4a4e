/*
 * Holds relative endpoint paths, all built on one service prefix; SdkService appends them to
 * host:port.
 */
package com.ralvalor.pki.scms.core;

/**
 * @Description  接口地址
 */
public class Constants {

    /**
     * Changing this prefix moves all five endpoints together.
     */
    public static final String SERICE_BASE_URL = "/scms-server";  //服务地址

    public static final String CERT_ISSUE_URL = SERICE_BASE_URL + "/v1/openapi/cert";  //证书签发地址

    public static final String REGISTER_USER_URL = SERICE_BASE_URL + "/v1/openapi/user";  //注册用户地址

    /**
     * Query and revoke share the issue path as their stem.
     */
    public static final String CERT_QUERY_URL = SERICE_BASE_URL + "/v1/openapi/cert/query";  //证书查询地址

    public static final String CERT_REVOKE_URL = SERICE_BASE_URL + "/v1/openapi/cert/revoke";  //证书撤销地址

    public static final String REGISTER_USER_INFO_URL = SERICE_BASE_URL + "/v1/openapi/register/user";  //注册用户信息地址


}
