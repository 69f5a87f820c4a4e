/*
 * Request bean holding authCode, refCode and signP10Str. All three are marked with the project's
 * @NotNull annotation and stored unchanged by plain setters.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import com.ralvalor.pki.ra.core.util.params.NotNull;

public class UserCertReq {
    @NotNull
    private String authCode;
    @NotNull
    private String refCode;
    @NotNull
    private String signP10Str;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getSignP10Str() {
        return signP10Str;
    }

    public void setSignP10Str(String signP10Str) {
        this.signP10Str = signP10Str;
    }

    @Override
    public String toString() {
        // Every field is printed exactly as stored inside single quotes, with no masking, so an
        // unset one shows as 'null'.
        return "UserCertReq{" +
                "authCode='" + authCode + '\'' +
                ", refCode='" + refCode + '\'' +
                ", signP10Str='" + signP10Str + '\'' +
                '}';
    }
}
