package com.ralvalor.pki.ca.core.enums;

/**
 * CA最小的密钥算法
 */
public enum KeyAlgEnum {

    RSA(1), SM2(2);

    public int value;

    KeyAlgEnum(int value) {
        this.value = value;
    }
}
