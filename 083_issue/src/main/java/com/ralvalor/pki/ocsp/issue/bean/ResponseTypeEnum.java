/*
 * Maps a response-type code, given as a string, to its ASN.1 identifier name; getDescFromType
 * scans the constants and returns ans1Desc for the matching type, e.g. "2" yields
 * "id-pkix-ocsp-basic".
 */
package com.ralvalor.pki.ocsp.issue.bean;

/**
 * @description 响应类型选择枚举类
 */
public enum ResponseTypeEnum {

    ID_PKIX_OCSP(1, "id-pkix-ocsp"),
    ID_PKIX_OCSP_BASIC(2, "id-pkix-ocsp-basic");

    public int type;
    public String ans1Desc;

    ResponseTypeEnum(int type, String ans1Desc) {
        this.type = type;
        this.ans1Desc = ans1Desc;
    }

    public static String getDescFromType(String type) {
        for (ResponseTypeEnum responseTypeEnum : ResponseTypeEnum.values()) {
            if (responseTypeEnum.type == Integer.valueOf(type).intValue()) {
                return responseTypeEnum.ans1Desc;
            }
        }

        // Reached only for a numeric code that no constant uses, such as "3"; unparsable input has
        // already failed in the loop.
        throw new IllegalArgumentException(String.format("ResponseTypeEnum 枚举转换异常[type=%s]", type));
    }
}
