/*
 * Lists sub-CA certificate states with int codes 1, 2 and 3, readable through getValue or the
 * public value field.
 */
package com.ralvalor.pki.ca.certmanager.service.subca.bean;

public enum SubCaCertTypeEnum {
    SUBCACERT_STATUS_NORMAL(1),

    SUBCACERT_STATUS_REVOKED(2),

    SUBCACERT_STATUS_OUTDATE(3);
    public int value;

    SubCaCertTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
