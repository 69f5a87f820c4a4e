/*
 * Stored status codes for an encryption private key record.
 */
package com.ralvalor.pki.common.enums;

/**
 * 加密私钥状态：1-正常；2-撤销
 */
public enum EncPrivateEnum {

    NORMAL(1),
    REVOKE(2);

    public final int value;

    EncPrivateEnum(int value) {
        this.value = value;
    }
}
