/*
 * Maps each key algorithm to a numeric code and a display string, and getAlgStr turns a code back
 * into that string.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

public enum AlgTypeEnum {
    /**
     * RSA算法
     */
    RSA(1,"RSA"),
    /**
     * sm2 国密算法
     */
    SM2(2,"SM2"),

    NISTP256(3,"NISTP256");

    public int oid;

    AlgTypeEnum(int value, String algStr) {
        this.value = value;
        this.algStr = algStr;
    }

    public int value;
    public String algStr;


    /**
     * Scans the constants in declaration order, so getAlgStr(2) returns "SM2", while a code with
     * no constant, such as 0, throws.
     */
    public static String getAlgStr(int value) throws IllegalArgumentException{
        for (AlgTypeEnum em : AlgTypeEnum.values()) {
            if (em.value == value) {
                return em.algStr;
            }
        }
        throw new IllegalArgumentException(String.format("值\"%d\"对应的枚举值不存在", value));
    }
}
