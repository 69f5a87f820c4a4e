/*
 * Lists signature algorithms with integer values 1 to 6 and display names. It checks names without
 * regard to case and maps known signature algorithm OIDs to those display names.
 */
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
     * Lower-cases both sides before comparing, so "SHA256WITHRSA" matches "sha256WithRSA". A null
     * name throws NullPointerException when toLowerCase is called on it.
     */
    public static boolean contain(String name) {
        for (SignAlgEnum signAlgEnum : SignAlgEnum.values()) {
            if (signAlgEnum.name.toLowerCase().equals(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 签名算法OID对应的显示名称，未知的OID原样返回
     */
    public static String findSignAlgName(String oid) {
        // The returned text is each constant's name field, so changing a name changes what is
        // displayed. Switching on a null string throws NullPointerException.
        switch (oid) {
            case "1.2.840.113549.1.1.5":
                return SHA1WithRSA.name;
            case "1.2.156.10197.1.501":
                return SM3WithSM2.name;
            case "1.2.840.113549.1.1.11":
                return SH256WithRSA.name;
            case "1.2.840.10045.4.3.2":
                return SHA256withECDSA.name;
            case "1.2.840.10045.4.3.3":
                return SHA384_WITH_ECDSA.name;
            case "1.2.840.10045.4.3.4":
                return SHA512_WITH_ECDSA.name;
            default:
                return oid;
        }
    }

}
