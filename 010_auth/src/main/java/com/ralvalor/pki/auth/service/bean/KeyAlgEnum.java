/*
 * Maps the numeric key algorithm codes 1 to 4 to named constants. convert finds a code by scanning
 * values() and throws IllegalArgumentException for any other code.
 */
package com.ralvalor.pki.auth.service.bean;

/**
 * @Description: 密钥算法类型
 */
public enum KeyAlgEnum {

    //密钥算法
    RSA(1, "RSA"),
    SM2(2, "SM2"),
    NIST(3, "NIST"),
    ED25519(4, "ED25519");

    /**
     * Compared with the system key algorithm code in AuditSignAspect; for example, a system code
     * of 2 accepts only SM2 signatures.
     */
    public int value;

    public String desc;

    KeyAlgEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * 将int类型的值转换成对应的枚举对象
     *
     * @param value
     * @return
     */
    public static final KeyAlgEnum convert(int value) {
        for (KeyAlgEnum algEnum : KeyAlgEnum.values()) {
            if (algEnum.value == value) {
                return algEnum;
            }
        }
        throw new IllegalArgumentException("无效的枚举值");
    }

}
