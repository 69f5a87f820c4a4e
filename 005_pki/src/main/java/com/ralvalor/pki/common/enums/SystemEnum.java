/*
 * Numeric codes separating the user and administrator certificate systems.
 */
package com.ralvalor.pki.common.enums;

/**
 * 体系类型：1-用户体系；2-管理体系
 */
public enum SystemEnum {

    USER_SYSTEM(1),
    ADMIN_SYSTEM(2);

    public final int type;

    SystemEnum(int type) {
        this.type = type;
    }
}
