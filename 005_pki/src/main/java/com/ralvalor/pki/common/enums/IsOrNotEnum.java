/*
 * Stored yes/no codes, where no is 2 rather than 0.
 */
package com.ralvalor.pki.common.enums;

/**
 * 是否：1-是；2-否
 */
public enum IsOrNotEnum {

    IS(1),
    NOT(2);

    public final int value;

    IsOrNotEnum(int value) {
        this.value = value;
    }
}
