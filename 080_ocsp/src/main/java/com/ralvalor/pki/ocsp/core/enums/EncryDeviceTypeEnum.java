/*
 * Maps the numeric crypto device setting (1 for a hardware security module, 2 for a software
 * algorithm) to enum constants, each carrying a display label.
 */
package com.ralvalor.pki.ocsp.core.enums;

/**
 * @Description 加解密设备枚举
 */
public enum EncryDeviceTypeEnum {

    /**
     *  密码机
     */
    HSM(1,"密码机"),
    /**
     *  软算法
     */
    SOFT(2, "软算法");

    private EncryDeviceTypeEnum(int value, String name){
        this.value = value;
        this.name = name;
    }

    public int value;
    public String name;

    /**
     * @param value
     * 根据value值获取加密设备类型的枚举名称
     * @return
     */
    public static String getEncryDeviceType(int value){
        // Scans the constants one by one and returns the constant's name(), not the label field.
        // For example, 1 gives "HSM", and an unknown value such as 0 gives an empty string.
        for (EncryDeviceTypeEnum deviceTypeEnum : EncryDeviceTypeEnum.values()) {
            if(deviceTypeEnum.value == value){
                return deviceTypeEnum.name();
            }
        }
        return "";
    }
}
