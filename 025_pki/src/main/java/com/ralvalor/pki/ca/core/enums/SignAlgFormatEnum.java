/*
 * Maps the flag codes 0 and 1 to enum constants and offers a null-tolerant test for code 1.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * 签名算法标识格式（sign.alg.format.flag）：0-算法标识不带参数 1-算法标识带空参数(NULL)
 */
public enum SignAlgFormatEnum {

    NO_PARAM(0), BLANK_SPACE(1);

    private int value;

    SignAlgFormatEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 是否为带空参数的签名算法标识格式
     */
    public static boolean isBlankSpaceFormat(Integer flag) {
        // A null flag gives false before any unboxing. A flag of 1 gives true, and 0 or any other
        // number gives false.
        return null != flag && BLANK_SPACE.value == flag;
    }
}
