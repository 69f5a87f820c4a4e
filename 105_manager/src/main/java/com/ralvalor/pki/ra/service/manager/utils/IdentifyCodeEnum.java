/*
 * Lists personal identity document types, each with an integer code and a description. The convert
 * method turns a stored code back into its constant.
 */
package com.ralvalor.pki.ra.service.manager.utils;

/** 
 * <dl>
 * <dd>描述 ：个人身份类型枚举</dd>
 * </dl>
 */
public enum IdentifyCodeEnum {

    /**
     * 0-居民身份证,1-军官证号码,2-护照号码
     */
    RESIDENTERCARDNUMBER(0,  "身份证号码"),
    MILITARYOFFICERCARDNUMBER(1,  "军官证号码"),
    PASSPORTNUMBER (2, "护照号码")  ;

    public int value;
    public String desc;

    IdentifyCodeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * 枚举类型的转换
     */
    public final static IdentifyCodeEnum convert(int value){
        // Scans the constants in declaration order. No two constants share a code, so the first
        // match is the only one.
        for (IdentifyCodeEnum _enum : values()) {
            if (_enum.value == value) {
                return  _enum;
            }
        }
        // An unmatched code throws instead of returning null: convert(3) fails with a message
        // containing value=3.
        throw new IllegalArgumentException(String.format("个人身份标识枚举转换异常[value=%s]", value));
    }
}
