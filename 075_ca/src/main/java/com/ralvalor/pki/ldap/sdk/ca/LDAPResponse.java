/*
 * Result of one LDAP/OCSP service call: a success flag and a reason string, both fixed at
 * construction since no setters exist.
 */
package com.ralvalor.pki.ldap.sdk.ca;

/**
 * 与LDAP/OCSP服务交互的结果：是否成功及原因（成功时为 "success"）
 */
public class LDAPResponse {

    private boolean flag;

    private String reason;

    public LDAPResponse(boolean flag, String reason) {
        this.flag = flag;
        this.reason = reason;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getReason() {
        return reason;
    }
}
