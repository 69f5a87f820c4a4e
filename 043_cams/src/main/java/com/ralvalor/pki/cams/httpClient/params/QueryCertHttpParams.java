/*
 * Builds a certificate query as a POST to /cams/v1/openapi/cert/query. The QueryCertReq given to
 * the constructor is turned into the body by SdkJsonUtils.object2Json, and no path variables are
 * supplied.
 */
package com.ralvalor.pki.cams.httpClient.params;

import com.ralvalor.pki.cams.core.ConfigureBean;
import com.ralvalor.pki.cams.httpClient.DefaultHttpParams;
import com.ralvalor.pki.cams.request.QueryCertReq;
import com.ralvalor.pki.cams.util.SdkJsonUtils;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpMethod;

import java.util.Map;

/**
 * <p>
 * 查询证书
 *
 * </p>
 *
 */
public class QueryCertHttpParams extends DefaultHttpParams {

    QueryCertReq queryCertReq ;

    public QueryCertHttpParams(ConfigureBean configureBean , QueryCertReq queryCertReq) {
        super(configureBean);
        this.queryCertReq = queryCertReq ;
    }

    @Override
    public String getUrl() {
        // Uses the same prefix-plus-fixed-path scheme as the other params classes; only the
        // trailing /query segment sets this URL apart from the issue endpoint's /cert path.
        StringBuilder sb = new StringBuilder();
        sb.append(configureBean.getIp$Port())
                .append("/cams")
                .append("/v1/openapi/cert/query");
        return sb.toString();
    }

    @Override
    public String body() {
        return SdkJsonUtils.object2Json(queryCertReq) ;
    }

    @Override
    public Map<String, String> pathVariables() {
        return null;
    }

    @Override
    public String httpMethod() {
        return GMSSLHttpMethod.POST.toString() ;
    }
}
