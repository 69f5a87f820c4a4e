/*
 * Defines the numeric codes for a certificate's life-cycle states and turns a stored code back
 * into the constant's name; for example, 3 gives "REVOKE".
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * 证书当前状态枚举
 */
public enum CertStatusEnum {

    NORMAL(1),          //正常

    FROZEN(2),          //冻结

    REVOKE(3),          //吊销

    EXPIRE(4);          //过期

    public int value;

    public static final String DIC_CODE = "certStatus";

    CertStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public static String getCertStatus(int value) {
        for (CertStatusEnum certStatusEnum : values()) {
            if (certStatusEnum.getValue() == value) {
                return certStatusEnum.name();
            }
        }
        // An unknown code yields an empty string rather than an exception.
        return "";
    }
}
