/*
 * Key algorithms a CA may use, each pairing an int code with a display name; convert and contain
 * both find a code by a linear scan over values().
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * CA最小的密钥算法
 */
public enum KeyAlgEnum {

    RSA(1, "RSA"), SM2(2, "SM2"), NIST(3, "NIST");

    public int value;

    public String desc;

    KeyAlgEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * 将int类型的值转换成对应的枚举对象
     */
    public static KeyAlgEnum convert(int value) {
        for (KeyAlgEnum algEnum : KeyAlgEnum.values()) {
            if (algEnum.value == value) {
                return algEnum;
            }
        }
        // Unknown codes such as 0 or 4 end up here, so callers unsure of a code can check contain
        // first.
        throw new IllegalArgumentException("无效的枚举值");
    }

    /**
     * 是否为支持的密钥算法
     */
    public static boolean contain(int value) {
        for (KeyAlgEnum algEnum : KeyAlgEnum.values()) {
            if (algEnum.value == value) {
                return true;
            }
        }
        return false;
    }
}
