/*
 * Contract for the four HTTP verbs: each takes a request with URL, params, headers and body and
 * returns the filled response, declaring GMSSLHttpException for failures.
 */
package com.ralvalor.pki.gmssl.http.api;

import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpRequest;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpResponse;
import com.ralvalor.pki.gmssl.http.exception.GMSSLHttpException;

public interface IHttpClient {

    /**
     * @param request get 请求
     * @return Response
     */
    GMSSLHttpResponse get(GMSSLHttpRequest request) throws GMSSLHttpException;

    GMSSLHttpResponse post(GMSSLHttpRequest request) throws GMSSLHttpException;

    GMSSLHttpResponse put(GMSSLHttpRequest request) throws GMSSLHttpException;

    GMSSLHttpResponse delete(GMSSLHttpRequest request) throws GMSSLHttpException;

}
