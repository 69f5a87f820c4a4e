/*
 * Relative endpoint paths of the certificate service, each noted with the HTTP method it expects.
 */
package com.ralvalor.pki.cams.core;

public class Constants {

    /**
     * 证书申请-POST
     */
    public static final String CERT_ISSUE_URL = "/v1/openapi/cert";

    /**
     * 用户注册-POST
     */
    public static final String REGISTER_USER_URL = "/v1/openapi/user";

    /**
     * 证书查询-GET
     */
    public static final String CERT_QUERY_URL = "/v1/openapi/cert/query";

    /**
     * 证书吊销-POST
     */
    public static final String CERT_REVOKE_URL = "/v1/openapi/cert/revoke";

}
