/*
 * Describes certificate revocation as a POST to /cams/v1/openapi/cert/revoke. The RevokeCertReq
 * passed to the constructor is kept and turned into the request body by SdkJsonUtils, and there
 * are no path variables.
 */
package com.ralvalor.pki.cams.httpClient.params;

import com.ralvalor.pki.cams.core.ConfigureBean;
import com.ralvalor.pki.cams.httpClient.DefaultHttpParams;
import com.ralvalor.pki.cams.request.RevokeCertReq;
import com.ralvalor.pki.cams.util.SdkJsonUtils;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpMethod;

import java.util.Map;

/**
 * <p>
 * 吊销证书
 *
 * </p>
 *
 */
public class RevokeCertHttpParams extends DefaultHttpParams {

    RevokeCertReq revokeCertReq ;

    public RevokeCertHttpParams(ConfigureBean configureBean , RevokeCertReq revokeCertReq) {
        super(configureBean);
        this.revokeCertReq = revokeCertReq ;
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(configureBean.getIp$Port())
                .append("/cams")
                .append("/v1/openapi/cert/revoke");
        return sb.toString();
    }

    @Override
    public String body() {
        // Serialization runs here at call time rather than in the constructor, so the body
        // reflects the request's fields as they stand when body() is called.
        return SdkJsonUtils.object2Json(revokeCertReq) ;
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
