/*
 * Assigns numeric codes to the device kinds the CA works with, covering LDAP, OCSP and several
 * key-management roles, and resolves a code to the constant's name.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * 设备类型枚举类
 */
public enum DeviceTypeEnum {

    LDAP(1),            //ldap

    OCSP(2),            //ocsp

    KM(3),              //密钥管理 保密设备

    KM_SIGN(4),         //密钥管理 应用签名

    KM_SSL_CERT(5),     //密钥管理 服务器证书

    KM_MANAGER(6),      //密钥管理 系统管理员

    OCSP_SIGN(7),       // ocsp 应用签名
    ;

    public int value;

    public static final String DIC_CODE = "deviceType";

    DeviceTypeEnum(int value) {
        this.value = value;
    }

    public static String getDeviceType(int value) {
        for (DeviceTypeEnum deviceTypeEnum : values()) {
            if (deviceTypeEnum.value == value) {
                return deviceTypeEnum.name();
            }
        }
        // A code with no constant, such as 8, returns an empty string.
        return "";
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
