/*
 * Stored on/off codes, where off is 2 rather than 0.
 */
package com.ralvalor.pki.common.enums;

/**
 * 开关：1-开启；2-关闭
 */
public enum SwitchEnum {

    ON(1),
    OFF(2);

    public final int value;

    SwitchEnum(int value) {
        this.value = value;
    }
}
