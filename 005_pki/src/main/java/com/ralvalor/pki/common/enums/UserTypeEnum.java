/*
 * Boxed Integer codes for person and device users.
 */
package com.ralvalor.pki.common.enums;

/**
 * 用户类型：1-个人用户；2-设备用户
 */
public enum UserTypeEnum {

    PERSON_USER(1),
    DEVICE_USER(2);

    public final Integer type;

    UserTypeEnum(Integer type) {
        this.type = type;
    }
}
