/*
 * Numbers the request types a key-management request can carry and turns a number back into the
 * constant's name.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * 密钥管理申请类型枚举类
 */
public enum KmApplyTypeEnum {

    APPLY_KEY(1),            //获取主密钥

    RESTORE_KEY(2),          //主密钥恢复私钥

    REVOKE_KEY(3),           //吊销私钥

    ERROR_PKG(4);            // 非00 01 02指令
    ;

    int value;

    KmApplyTypeEnum(int value) {
        this.value = value;
    }

    public static String getDeviceType(int value) {
        for (KmApplyTypeEnum kmApplyTypeEnum : values()) {
            if (kmApplyTypeEnum.value == value) {
                return kmApplyTypeEnum.name();
            }
        }
        // A number outside 1 to 4 returns an empty string.
        return "";
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
