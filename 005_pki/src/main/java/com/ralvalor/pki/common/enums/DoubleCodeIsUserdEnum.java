/*
 * Stored flag values marking a double code as unused or used.
 */
package com.ralvalor.pki.common.enums;

/**
 * 两码使用状态：0-未使用；1-已使用
 */
public enum DoubleCodeIsUserdEnum {

    NOT_USE(0),
    USED(1);

    public final int value;

    DoubleCodeIsUserdEnum(int value) {
        this.value = value;
    }
}
