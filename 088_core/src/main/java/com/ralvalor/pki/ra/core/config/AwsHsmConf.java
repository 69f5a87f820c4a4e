/*
 * Holds the address and crypto-user login for an AWS HSM as one serializable value. It is filled
 * either by the three-argument constructor or by the no-argument constructor plus setters, and no
 * field is checked, so any may stay null.
 */
package com.ralvalor.pki.ra.core.config;

import java.io.Serializable;

public class AwsHsmConf implements Serializable {
    /**
     * A fixed serial version keeps serialized copies readable as long as the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    /**aws加密机ip */
    private String ip;
    /** aws加密机登录账号类型为CU的 cuAccount账号。*/
    private String cuAccount ;
    /** aws加密机cuAccount账号 登录密码*/
    private String cuPwd ;

    public AwsHsmConf() {
    }

    public AwsHsmConf(String ip, String cuAccount, String cuPwd) {
        this.ip = ip;
        this.cuAccount = cuAccount;
        this.cuPwd = cuPwd;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCuAccount() {
        return cuAccount;
    }

    public void setCuAccount(String cuAccount) {
        this.cuAccount = cuAccount;
    }

    public String getCuPwd() {
        return cuPwd;
    }

    public void setCuPwd(String cuPwd) {
        this.cuPwd = cuPwd;
    }

    @Override
    public String toString() {
        // Renders all three fields in declaration order, and a null field appears as the text
        // null.
        return "AwsHsmConf{" +
                "ip=" + ip +
                ", cuAccount=" + cuAccount +
                ", cuPwd=" + cuPwd +
                '}';
    }
}
