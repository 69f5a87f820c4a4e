/*
 * Carries the outcome of a license operation as an integer code plus a payload of any type, and is
 * serializable so it can be passed or stored. The static factories build results with code 0 for
 * success or -1 for failure. isSuccess compares only against 0, so any other code counts as
 * failure.
 */
package com.ralvalor.pki.license.bean;

import java.io.Serializable;

public class LicenseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    private int code;
    private Object info;

    public LicenseResult() {
    }

    public LicenseResult(int code, Object info) {
        this.code = code;
        this.info = info;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public static LicenseResult success() {
        return new LicenseResult(SUCCESS, null);
    }

    public static LicenseResult success(Object info) {
        return new LicenseResult(SUCCESS, info);
    }

    public static LicenseResult failure() {
        return new LicenseResult(FAILURE, null);
    }

    public static LicenseResult failure(Object info) {
        return new LicenseResult(FAILURE, info);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // A null info is rendered as "null" by string concatenation, so this never throws.
        return "LicenseResult{" +
                "code=" + code +
                ", info=" + info +
                '}';
    }
}
