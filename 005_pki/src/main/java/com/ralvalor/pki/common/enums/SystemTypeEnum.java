/*
 * Edition codes held as strings so they compare directly with the configuration value.
 */
package com.ralvalor.pki.common.enums;

/**
 * 系统版本（配置项 system.type）：1-独立版；2-融合版
 */
public enum SystemTypeEnum {

    STANDALONE("1"),
    B_D_COMBINE("2");

    public final String type;

    SystemTypeEnum(String type) {
        this.type = type;
    }
}
