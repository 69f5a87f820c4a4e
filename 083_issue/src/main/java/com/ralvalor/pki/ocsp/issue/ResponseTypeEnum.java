/*
 * Maps the numeric OCSP response type codes used by the builder to their ASN.1 names.
 */
package com.ralvalor.pki.ocsp.issue;

/**
 * OCSP响应类型
 */
public enum ResponseTypeEnum {

    /**
     * id-pkix-ocsp 响应类型
     */
    ID_PKIX_OCSP(1, "id-pkix-ocsp"),

    /**
     * id-pkix-ocsp-basic 响应类型
     */
    ID_PKIX_OCSP_BASIC(2, "id-pkix-ocsp-basic");

    public int type;

    public String ans1Desc;

    ResponseTypeEnum(int type, String desc) {
        this.type = type;
        this.ans1Desc = desc;
    }

    /**
     * 根据响应type获得ans1Desc
     *
     * @param type 响应类型编码的字符串形式
     * @return ans1Desc
     */
    public static String getDescFromType(String type) {
        for (ResponseTypeEnum responseTypeEnum : ResponseTypeEnum.values()) {
            // The string is parsed on each pass, so null or non-numeric input throws
            // NumberFormatException. For example, "2" returns "id-pkix-ocsp-basic".
            if (responseTypeEnum.type == Integer.valueOf(type)) {
                return responseTypeEnum.ans1Desc;
            }
        }
        // A number that matches no code, such as "3", reaches this throw.
        throw new IllegalArgumentException(String.format("ResponseTypeEnum 枚举转换异常[type=%s]", type));
    }
}
