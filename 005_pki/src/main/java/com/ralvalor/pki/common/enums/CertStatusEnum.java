/*
 * Certificate status codes with display names, plus a lookup that folds revocation and the expiry
 * date into the stored status.
 */
package com.ralvalor.pki.common.enums;

import java.util.Date;

/**
 * 证书状态：1-正常；2-冻结；3-吊销；4-过期
 */
public enum CertStatusEnum {

    NORMAL(1, "正常"),
    FREEZE(2, "冻结"),
    REVOKE(3, "吊销"),
    EXPIRE(4, "过期");

    public final int value;

    public final String name;

    CertStatusEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * 结合有效期得到证书状态
     */
    public static CertStatusEnum getStatus(Integer status, Date notAfter) {
        if (null != status && status == REVOKE.value) {
            return REVOKE;
        }
        if (null != notAfter && notAfter.before(new Date())) {
            return EXPIRE;
        }
        for (CertStatusEnum statusEnum : values()) {
            if (null != status && statusEnum.value == status) {
                return statusEnum;
            }
        }
        return NORMAL;
    }
}
