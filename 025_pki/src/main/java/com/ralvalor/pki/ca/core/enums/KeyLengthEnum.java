/*
 * Gives key lengths in bits per curve family; both SM2 and NIST are 256.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * 密钥长度
 */
public enum KeyLengthEnum {

    SM2(256), NIST(256);

    private int length;

    KeyLengthEnum(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
