/*
 * Maps certificate status codes 1 to 4 to named constants; getCertStatus reverses this by scanning
 * all values.
 */
package com.ralvalor.pki.scms.core;

/**
 * @Description  证书状态枚举
 */

public enum CertStatusEnum {
    //证书状态[1：有效/压缩密钥对有效；2:压缩密钥对冻结;3:压缩密钥对撤销/过期废弃;4: 压缩密钥对超期]
    NORMAL(1),
    FROZEN(2),
    REVOKE(3),
    EXPIRE(4);

    public int value;

    CertStatusEnum(int value) {
        this.value = value;
    }

    public static String getCertStatus(int value) {
        for (CertStatusEnum getEunm: CertStatusEnum.values()) {
            if (getEunm.value == value)
                return getEunm.name();
        }
        // An unmatched code, such as 0 or 5, yields an empty string instead of throwing.
        return "";
    }

}
