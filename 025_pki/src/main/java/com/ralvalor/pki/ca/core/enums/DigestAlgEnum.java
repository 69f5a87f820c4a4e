/*
 * Lists digest algorithms with numeric codes: SHA1 is 1, SM3 is 2 and SHA256 is 3.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * 摘要算法类型
 */
public enum DigestAlgEnum {

    SHA1(1), SM3(2), SHA256(3);

    public int value;

    DigestAlgEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
