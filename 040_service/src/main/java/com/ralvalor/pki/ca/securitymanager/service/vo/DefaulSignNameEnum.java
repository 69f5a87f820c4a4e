/*
 * Maps integer algorithm codes to default signature algorithm names: 1 gives "SHA256WITHRSA" and 2
 * gives "SM3WITHSM2".
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

/**
 * <p>Title:DefaulSignNameEnum</p>
 */
public enum DefaulSignNameEnum {
    DEFAUL_RSA_SIGN(1, "SHA256WITHRSA"),
    DEFAUL_SM2_SIGH(2, "SM3WITHSM2");

    public int alg;
    public String name;

    DefaulSignNameEnum(int alg, String name) {
        this.alg = alg;
        this.name = name;
    }

    /**
     * Returns the name of the first constant whose alg equals the argument. An unknown code such
     * as 3 throws IllegalArgumentException with the code formatted into the message.
     */
    public static String getAlgName(int alg) {
        for (DefaulSignNameEnum type : DefaulSignNameEnum.values()) {
            if (type.alg == alg) {
                return type.name;
            }
        }
        throw new IllegalArgumentException(String.format("值\"%d\"对应的枚举值不存在", alg));
    }

}
