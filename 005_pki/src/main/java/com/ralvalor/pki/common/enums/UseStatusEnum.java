/*
 * Stored codes marking a key as unused (0) or used (1).
 */
package com.ralvalor.pki.common.enums;

/**
 * 密钥使用状态：0-未使用；1-已使用
 */
public enum UseStatusEnum {

    IS_NOT_USED(0),
    IS_USED(1);

    public final int value;

    UseStatusEnum(int value) {
        this.value = value;
    }
}
