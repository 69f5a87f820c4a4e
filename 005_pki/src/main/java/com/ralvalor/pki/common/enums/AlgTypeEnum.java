/*
 * Maps integer key-algorithm codes 1 and 2 to RSA and SM2, each paired with its signature
 * algorithm name.
 */
package com.ralvalor.pki.common.enums;

/**
 * 密钥算法：1-RSA；2-SM2
 */
public enum AlgTypeEnum {

    RSA(1, "RSA", "SHA256WithRSA"),
    SM2(2, "SM2", "SM3WithSM2");

    public final int alg;

    public final String name;

    public final String signAlgName;

    AlgTypeEnum(int alg, String name, String signAlgName) {
        this.alg = alg;
        this.name = name;
        this.signAlgName = signAlgName;
    }

    /**
     * A null code or an unmatched one, such as 3, never returns null but throws
     * IllegalArgumentException. The null check also avoids unboxing a null Integer.
     */
    public static AlgTypeEnum getByAlg(Integer alg) {
        for (AlgTypeEnum algTypeEnum : values()) {
            if (null != alg && algTypeEnum.alg == alg) {
                return algTypeEnum;
            }
        }
        throw new IllegalArgumentException("不支持的算法类型:" + alg);
    }
}
