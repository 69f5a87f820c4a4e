/*
 * Certificate template kinds, each carrying a fixed int code from 1 to 6 in declaration order.
 */
package com.ralvalor.pki.common.enums;

/**
 * 证书模板类型
 */
public enum TemplateTypeEnum {

    ROOT_CA(1),
    SUB_CA(2),
    ADMIN(3),
    PERSON_USER(4),
    DEVICE_USER(5),
    THIRD_APP(6);

    public final int value;

    TemplateTypeEnum(int value) {
        this.value = value;
    }
}
