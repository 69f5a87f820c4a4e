/*
 * Lists kinds of personal identity document, each paired with an int code and a description, and
 * converts a code back to its constant.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

public enum IdentifyCodeEnum {
    RESIDENTERCARDNUMBER(0, "身份证号码"),
    MILITARYOFFICERCARDNUMBER(1, "军官证号码"),
    PASSPORTNUMBER(2, "护照号码");

    int value;
    String desc;

    IdentifyCodeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    /**
     * Enum constants are single shared instances, so setValue changes the code that convert
     * matches for every caller.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Searches values() in order and returns the first match; for example, convert(2) returns
     * PASSPORTNUMBER, while convert(5) throws IllegalArgumentException.
     */
    public static final IdentifyCodeEnum convert(int value) {
        for (IdentifyCodeEnum item : IdentifyCodeEnum.values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("个人身份标识枚举转换异常[value=%s]", value));
    }
}
