/*
 * Maps the service's numeric certificate status codes (1 to 4) to named constants, and maps a code
 * back to its constant name.
 */
package com.ralvalor.pki.cams.core;

public enum CertStatusEnum {
    /**
     * 1-正常
     */
    NORMAL(1),

    /**
     * 2-冻结
     */
    FROZEN(2),

    /**
     * 3-吊销
     */
    REVOKE(3),

    /**
     * 4-过期
     */
    EXPIRE(4);

    public int value;

    CertStatusEnum(int value) {
        this.value = value;
    }

    /**
     * Scans the constants in order of declaration; for example, 3 returns "REVOKE", while an
     * unknown code such as 0 returns an empty string instead of throwing.
     */
    public static String getCertStatus(int value) {
        for (CertStatusEnum statusEnum : CertStatusEnum.values()) {
            if (statusEnum.value == value)
                return statusEnum.name();
        }
        return "";
    }
}
