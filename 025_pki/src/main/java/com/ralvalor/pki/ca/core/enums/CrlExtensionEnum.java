/*
 * Pairs each CRL extension criticality flag with an integer code: IS_CRITICAL is 1 and
 * NOT_CRITICAL is 0.
 */
package com.ralvalor.pki.ca.core.enums;

public enum CrlExtensionEnum {
    IS_CRITICAL(1),NOT_CRITICAL(0);
    public int value;
    CrlExtensionEnum(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
