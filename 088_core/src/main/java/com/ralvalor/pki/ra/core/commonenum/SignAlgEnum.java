package com.ralvalor.pki.ra.core.commonenum;

/**
 * <p>
 *  签名算法枚举
 * </p>
 *
 */
public enum  SignAlgEnum {

    SHA1WithRSA(1, "sha-1WithRSA"),
    SM3WithSM2  (2, "SM3WithSM2" ),
    SH256WithRSA(3, "sha256WithRSA"),
    SHA256withECDSA(4, "sha256WithECDSA"),
    SHA384_WITH_ECDSA(5, "sha384WithECDSA"),
    SHA512_WITH_ECDSA(6, "sha512WithECDSA"),
    ;
    public int value;
    public String name;

    SignAlgEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Case-insensitive match on name, so "SM3WITHSM2" and "sha256withrsa" pass, and the value ids
     * are not checked. A null name throws NullPointerException.
     */
    public static boolean contain(String name) {
        for (SignAlgEnum signAlgEnum : SignAlgEnum.values()) {
            if (signAlgEnum.name.toLowerCase().equals(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

}
