/*
 * Maps the numeric digest algorithm codes 1 to 5 to named constants. convert finds a code by
 * scanning values() in order and throws IllegalArgumentException for any code that is not listed.
 */
package com.ralvalor.pki.auth.service.bean;

/**
 * @Description: 摘要算法类型
 */
public enum DigestAlgEnum {

    //摘要算法
    SHA1(1, "SHA1"),
    SM3(2, "SM3"),
    SHA256(3, "SHA256"),
    SHA384(4, "SHA384"),
    SHA512(5, "SHA512");

    /**
     * The code the aspect passes to signature verification; for example SM3 is 2 and SHA256 is 3.
     */
    public int value;

    public String desc;

    DigestAlgEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * 将int类型的值转换成对应的枚举对象
     *
     * @param value
     * @return
     */
    public static final DigestAlgEnum convert(int value) {
        for (DigestAlgEnum algEnum : DigestAlgEnum.values()) {
            if (algEnum.value == value) {
                return algEnum;
            }
        }
        throw new IllegalArgumentException("无效的枚举值");
    }

}
