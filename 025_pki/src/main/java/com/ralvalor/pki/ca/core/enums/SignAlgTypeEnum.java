/*
 * Catalogues the signature algorithms by numeric code, each with an internal name and a display
 * name, and converts in both directions: from a code to either name, and from an internal name to
 * its code or display name. Every lookup scans the constants in order and throws
 * IllegalArgumentException when nothing matches, instead of returning a default.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * 证书算法类型枚举类
 */
public enum SignAlgTypeEnum {

    SM3_WITH_SM2            (1,"SM3WithSM2","SM3WithSM2"),

    SHA1_WITH_RSA           (2,"SHA1WithRSA","sha-1WithRSA"),

    SHA256_WITH_RSA         (3,"SHA256WithRSA","sha256WithRSA"),

    SHA256_WITH_ECDSA       (4,"SHA256WithECDSA","sha256WithECDSA");

    int value;//算法编号

    String algName;//算法名称

    String viewAlgName;//用于显示的算法名称

    SignAlgTypeEnum(int value, String algName, String viewAlgName) {
        this.value = value;
        this.algName = algName;
        this.viewAlgName = viewAlgName;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getAlgName() {
        return algName;
    }

    public void setAlgName(String algName) {
        this.algName = algName;
    }

    public String getViewAlgName() {
        return viewAlgName;
    }

    public void setViewAlgName(String viewAlgName) {
        this.viewAlgName = viewAlgName;
    }

    public static String getAlgName(int value) {
        for(SignAlgTypeEnum type:SignAlgTypeEnum.values()) {
            if(type.value == value) {
                return type.algName;
            }
        }
        // An unknown code such as 5 throws here rather than producing an empty string.
        throw new IllegalArgumentException(String.format("值\"%d\"对应的枚举值不存在", value));
    }

    public static String getViewAlgName(int value) {
        for(SignAlgTypeEnum type:SignAlgTypeEnum.values()) {
            if(type.value == value) {
                return type.viewAlgName;
            }
        }
        throw new IllegalArgumentException(String.format("值\"%d\"对应的枚举值不存在", value));
    }

    public static Integer getAlgValue(String algName) {
        for(SignAlgTypeEnum type:SignAlgTypeEnum.values()) {
            // Matching ignores case, so "sha256withrsa" returns 3; a null algName never matches
            // and reaches the exception with "null" in the message.
            if(type.algName.equalsIgnoreCase(algName)){
                return type.value;
            }
        }
        throw new IllegalArgumentException(String.format("值\"%s\"对应的枚举值不存在", algName));
    }

    public static String getViewAlgValue(String algName) {
        for(SignAlgTypeEnum type:SignAlgTypeEnum.values()) {
            // Maps an internal name to its display form; for example, "SHA1WithRSA" gives
            // "sha-1WithRSA", matched case-insensitively like getAlgValue.
            if(type.algName.equalsIgnoreCase(algName)){
                return type.viewAlgName;
            }
        }
        throw new IllegalArgumentException(String.format("值\"%s\"对应的枚举值不存在", algName));
    }
}
