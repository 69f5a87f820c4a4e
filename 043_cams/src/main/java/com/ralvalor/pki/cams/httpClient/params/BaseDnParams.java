/*
 * Describes a GET request with no body and no path variables to the baseDn openapi endpoint,
 * building its URL on the configured address prefix that the DefaultHttpParams parent holds.
 */
package com.ralvalor.pki.cams.httpClient.params;

import com.ralvalor.pki.cams.core.ConfigureBean;
import com.ralvalor.pki.cams.httpClient.DefaultHttpParams;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpMethod;

import java.util.Map;

public class BaseDnParams extends DefaultHttpParams {
    public BaseDnParams(ConfigureBean configureBean) {
        super(configureBean);
    }

    @Override
    public String getUrl() {
        // The path is appended straight onto getIp$Port() with no separator added, so a prefix P
        // yields P/cams/v1/openapi/baseDn.
        StringBuilder sb = new StringBuilder();
        sb.append(configureBean.getIp$Port())
                .append("/cams")
                .append("/v1/openapi/baseDn");
        return sb.toString();
    }

    @Override
    public String body() {
        return null;
    }

    @Override
    public Map<String, String> pathVariables() {
        return null;
    }

    @Override
    public String httpMethod() {
        return GMSSLHttpMethod.GET.toString() ;
    }
}
