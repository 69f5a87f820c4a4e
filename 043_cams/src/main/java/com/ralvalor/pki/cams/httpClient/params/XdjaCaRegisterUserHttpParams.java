/*
 * Builds the register-user endpoint URL from the configured address, reusing the parent's request
 * parameters unchanged.
 */
package com.ralvalor.pki.cams.httpClient.params;

import com.ralvalor.pki.cams.core.ConfigureBean;
import com.ralvalor.pki.cams.request.RegisterUserReq;

public class XdjaCaRegisterUserHttpParams extends RegisterUserHttpParams{


    public XdjaCaRegisterUserHttpParams(ConfigureBean configureBean, RegisterUserReq registerUserReq) {
        super(configureBean, registerUserReq);
    }

    @Override
    public String getUrl(){
        StringBuilder url = new StringBuilder();
        // No scheme or separator is added here, so the configured address must already be a usable
        // URL prefix ending without a slash.
        url.append(configureBean.getIp$Port());
        url.append("/cams");
        url.append("/v1/openapi/register/user");
        return url.toString();
    }

}
