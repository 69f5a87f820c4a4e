/*
 * Maps an algorithm code to its default signature algorithm name: code 1 gives SHA256WITHRSA and
 * code 2 gives SM3WITHSM2.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

public enum  DefaulSignNameEnum {
    DEFAUL_RSA_SIGN(1,"SHA256WITHRSA"),
    DEFAUL_SM2_SIGH(2,"SM3WITHSM2");
    int alg;
    String name;
    DefaulSignNameEnum(int alg,String name){
        this.alg=alg;
        this.name=name;
    }

    public int getAlg() {
        return alg;
    }

    public void setAlg(int alg) {
        this.alg = alg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Unlike the role lookup, an unknown code such as 3 throws IllegalArgumentException rather
     * than returning an empty string.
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
