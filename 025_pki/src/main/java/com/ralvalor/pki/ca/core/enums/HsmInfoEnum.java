/*
 * Pairs each hardware security module type code with a display name and looks up the name from a
 * type code.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * 密码机类型与名称枚举
 */
public enum HsmInfoEnum {

    XDJA_HSM                (1,"示例科技服务器密码机"),

    SWXA_HSM                (2,"三未信安密码机");


    Integer hsmType;//密码机类型

    String hsmName;//密码机名称

    public static final String DIC_CODE = "hsmType";

    public static final String EMPTY_STR = "";

    HsmInfoEnum(Integer hsmType, String hsmName) {
        this.hsmType = hsmType;
        this.hsmName = hsmName;
    }

    public Integer getHsmType() {
        return hsmType;
    }

    public void setHsmType(Integer hsmType) {
        this.hsmType = hsmType;
    }

    public String getHsmName() {
        return hsmName;
    }

    public void setHsmName(String hsmName) {
        this.hsmName = hsmName;
    }


    public static String getHsmName(Integer hsmType) {
        for(HsmInfoEnum hsmEnum : HsmInfoEnum.values()){
            // Comparing intValue() instead of the Integer objects avoids reference equality on
            // boxed values; a null hsmType throws NullPointerException here.
            if(hsmEnum.hsmType.intValue() == hsmType.intValue())
                return hsmEnum.hsmName;
        }

        // Unknown types give EMPTY_STR rather than an exception.
        return EMPTY_STR;
    }
}
