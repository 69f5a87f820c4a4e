/*
 * Maps each private key password use to a numeric code, 1 or 2, returned by getValue.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * 私钥口令用途
 */
public enum PwdUsedEnum {
    //根证书私钥口令
    ROOT_CERT_TYPE(1),
    //CA服务器证书私钥口令
    SERVER_CERT_TYPE(2);

    private int value;

    PwdUsedEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
