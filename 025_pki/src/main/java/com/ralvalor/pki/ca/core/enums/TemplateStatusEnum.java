/*
 * Lifecycle states of a certificate template, coded 1 to 3: not enabled, normal, disabled.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * 证书模板状态枚举
 */
public enum TemplateStatusEnum {

    NOT_ENABLED(1), NORMAL(2), DISABLED(3);

    public int value;

    TemplateStatusEnum(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
