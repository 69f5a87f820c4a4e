/*
 * Pairs each device type with a numeric code and a Chinese display label.
 */
package com.ralvalor.pki.ra.openapi.tbox.common;

/**
 *  @Description : 设备类型
 */
public enum TboxDeviceType {

    MOBILE_2(2,"手机"),
    TBOX_5(5,"Tbox设备"),
    CAR_MACHINE_6(6,"车机");

    /**
     * Numeric code stored separately from ordinal(), so TBOX_5 holds 5 while its ordinal is 1.
     */
    public int value;
    public String desc;

    TboxDeviceType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }
}
