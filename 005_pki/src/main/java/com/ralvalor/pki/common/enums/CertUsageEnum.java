/*
 * Numeric key-usage codes for signing and encryption certificates.
 */
package com.ralvalor.pki.common.enums;

/**
 * 证书用途：2-签名；3-加密
 */
public enum CertUsageEnum {

    SIGNATURE(2),
    ENCRYPTION(3);

    public final int value;

    CertUsageEnum(int value) {
        this.value = value;
    }
}
