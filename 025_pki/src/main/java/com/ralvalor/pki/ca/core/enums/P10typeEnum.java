/*
 * Lists the four p10 types, each pairing a numeric code from 1 to 4 with a short label string.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * p10的类型枚举
 */

public enum P10typeEnum {

    /**
     *  Ca证书
     */
    CA (1,"CA_P10"),

    /**
     * KmC证书
     */
    KM (2,"KM_P10"),
    /**
     * 交叉证书
     */
    Cross (3,"Cross_p10"),
    /**
     * 第三方（或子）ca证书
     */
    SubCa (4,"Sub_ca"),
    ;

    public int value;
    public String description;
    P10typeEnum(int value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * Returns the numeric code, for example 3 for Cross.
     */
    public int getValue() {
        return value;
    }
}
