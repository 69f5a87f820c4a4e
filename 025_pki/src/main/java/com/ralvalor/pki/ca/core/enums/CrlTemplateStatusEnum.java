/*
 * Pairs each relation status with an integer code: NOT_RELATION is 0 and RELATION is 1.
 */
package com.ralvalor.pki.ca.core.enums;

public enum  CrlTemplateStatusEnum {
    NOT_RELATION(0),RELATION(1);
    public int value;
    CrlTemplateStatusEnum(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
