package com.ralvalor.pki.scms.response;

/**
 * Holds only doubleCode, which is null until it is set.
 */
public class RegisterUserResp {

    private String doubleCode ;

    public String getDoubleCode() {
        return doubleCode;
    }

    public void setDoubleCode(String doubleCode) {
        this.doubleCode = doubleCode;
    }

    @Override
    public String toString() {
        return "RegisterUserResp{" +
                "doubleCode='" + doubleCode + '\'' +
                '}';
    }
}
