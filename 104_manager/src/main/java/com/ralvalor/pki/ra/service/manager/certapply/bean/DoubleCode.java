/*
 * Pairs a reference code with an authorization code as two plain strings. BaseCertApply and
 * ApplyRep each hold one.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

public class DoubleCode {
    //引用码
    private String refCode;
    //授权码
    private String authCode;

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    @Override
    public String toString() {
        // Both strings are quoted, so a null code appears as 'null'.
        return "DoubleCode{" +
                "refCode='" + refCode + '\'' +
                ", authCode='" + authCode + '\'' +
                '}';
    }
}
