/*
 * Concrete client that sends each of the four IHttpClient verbs through BaseHttpClient.connect
 * with the matching GMSSLHttpMethod, so URL building, TLS setup and response reading are shared by
 * all of them.
 */
package com.ralvalor.pki.gmssl.http;

import com.ralvalor.pki.gmssl.http.api.BaseHttpClient;
import com.ralvalor.pki.gmssl.http.api.IHttpClient;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpClientConfig;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpMethod;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpRequest;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpResponse;
import com.ralvalor.pki.gmssl.http.exception.GMSSLHttpException;

public class GMSSLHttpClient extends BaseHttpClient implements IHttpClient {

    public GMSSLHttpClient() {
        super();
    }

    /**
     * Passing a GMSSLHttpsClientConfig here is what enables TLS setup in connect; the no-argument
     * constructor leaves the config null, so timeouts, TLS and stream mode are all skipped.
     */
    public GMSSLHttpClient(GMSSLHttpClientConfig httpClientConfig) {
        super(httpClientConfig);
    }

    @Override
    public GMSSLHttpResponse get(GMSSLHttpRequest request) throws GMSSLHttpException {
        return connect(GMSSLHttpMethod.GET, request);
    }

    @Override
    public GMSSLHttpResponse post(GMSSLHttpRequest request) throws GMSSLHttpException {
        return connect(GMSSLHttpMethod.POST, request);
    }

    @Override
    public GMSSLHttpResponse put(GMSSLHttpRequest request) throws GMSSLHttpException {
        return connect(GMSSLHttpMethod.PUT, request);
    }

    @Override
    public GMSSLHttpResponse delete(GMSSLHttpRequest request) throws GMSSLHttpException {
        return connect(GMSSLHttpMethod.DELETE, request);
    }

}
