/*
 * Packs an IssueCertReq into a POST to /cams/v1/openapi/cert. The constructor stores the request,
 * getUrl joins the fixed path to the configured address prefix, and body serializes the stored
 * request on each call.
 */
package com.ralvalor.pki.cams.httpClient.params;

import com.ralvalor.pki.cams.core.ConfigureBean;
import com.ralvalor.pki.cams.httpClient.DefaultHttpParams;
import com.ralvalor.pki.cams.request.IssueCertReq;
import com.ralvalor.pki.cams.util.SdkJsonUtils;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpMethod;

import java.util.Map;

public class IssueCertHttpParams extends DefaultHttpParams {

    /**
     * Held by reference, so changes made to the request after construction show up in later body()
     * calls.
     */
    IssueCertReq issueCertReq ;

    public IssueCertHttpParams(ConfigureBean configureBean , IssueCertReq issueCertReq) {
        super(configureBean);
        this.issueCertReq = issueCertReq ;
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(configureBean.getIp$Port())
                .append("/cams")
                .append("/v1/openapi/cert");
        return sb.toString();
    }

    @Override
    public Map<String, String> pathVariables() {
        return null;
    }


    @Override
    public String body() {
        return SdkJsonUtils.object2Json(issueCertReq) ;
    }

    @Override
    public String httpMethod() {
        return GMSSLHttpMethod.POST.toString() ;
    }
}
