/*
 * Where a key is held: code 1 for KMC, 2 for CLIENT.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * 密钥位置枚举
 */
public enum KeyLocationEnum {

    KMC(1),CLIENT(2);

    public int value;

    KeyLocationEnum(int value) {
        this.value = value;
    }

}
