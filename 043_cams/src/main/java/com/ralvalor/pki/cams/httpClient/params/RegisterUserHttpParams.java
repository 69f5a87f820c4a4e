/*
 * Sends user registration as a POST to /cams/v1/openapi/user. It holds the RegisterUserReq passed
 * in and serializes it into the body each time body() is called, and it supplies no path
 * variables.
 */
package com.ralvalor.pki.cams.httpClient.params;

import com.ralvalor.pki.cams.core.ConfigureBean;
import com.ralvalor.pki.cams.httpClient.DefaultHttpParams;
import com.ralvalor.pki.cams.request.RegisterUserReq;
import com.ralvalor.pki.cams.util.SdkJsonUtils;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpMethod;

import java.util.Map;

public class RegisterUserHttpParams extends DefaultHttpParams {

    RegisterUserReq registerUserReq ;

    public RegisterUserHttpParams(ConfigureBean configureBean , RegisterUserReq registerUserReq) {
        super(configureBean);
        this.registerUserReq = registerUserReq ;
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(configureBean.getIp$Port())
                .append("/cams")
                .append("/v1/openapi/user");
        return sb.toString();
    }

    @Override
    public String body() {
        return SdkJsonUtils.object2Json(registerUserReq) ;
    }

    @Override
    public Map<String, String> pathVariables() {
        // Returns null rather than an empty map, so a caller that iterates the result without a
        // null check would throw a NullPointerException.
        return null;
    }

    @Override
    public String httpMethod() {
        return GMSSLHttpMethod.POST.toString() ;

    }
}
