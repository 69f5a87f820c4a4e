/*
 * Ties each signature algorithm to a numeric code, an internal name and a display name, and
 * converts between them with linear scans over the constants. Every lookup throws
 * IllegalArgumentException when nothing matches.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

/**
 * 签名算法
 */
public enum SignAlgTypeEnum {
    /**
     * 套件一
     */
    SM3_WITH_SM2(1,"SM3WithSM2","SM3WithSM2"),
    /**
     * 套件五
     */
    SHA1_WITH_RSA(2,"SHA1WithRSA","sha-1WithRSA"),

    SHA256_WITH_RSA(3,"SHA256WithRSA","sha256WithRSA"),

    SHA256_WITH_ECDSA(4,"SHA256WithECDSA","sha256WithECDSA");

    public int value;

    public String algName;

    public String viewAlgNsme;

    SignAlgTypeEnum(int value, String algName,String viewAlgNsme) {
        this.value = value;
        this.algName = algName;
        this.viewAlgNsme = viewAlgNsme;
    }

    /**
     * The first constant whose code matches wins, so getAlgName(3) returns "SHA256WithRSA".
     */
    public static String getAlgName(int value) {
        for (SignAlgTypeEnum em : SignAlgTypeEnum.values()) {
            if (em.value == value) {
                return em.algName;
            }
        }
        throw new IllegalArgumentException(String.format("值\"%d\"对应的枚举值不存在", value));
    }

    /**
     * Same scan as getAlgName but returns the display form, so 2 gives "sha-1WithRSA".
     */
    public static String getViewAlgName(int value) {
        for (SignAlgTypeEnum em : SignAlgTypeEnum.values()) {
            if (em.value == value) {
                return em.viewAlgNsme;
            }
        }
        throw new IllegalArgumentException(String.format("值\"%d\"对应的枚举值不存在", value));
    }

    /**
     * Matches algName ignoring case, so "sm3withsm2" yields 1; a null argument matches nothing and
     * throws.
     */
    public static Integer getAlgValue(String algName) {
        for (SignAlgTypeEnum em : SignAlgTypeEnum.values()) {
            if (em.algName.equalsIgnoreCase(algName)) {
                return em.value;
            }
        }
        throw new IllegalArgumentException(String.format("值\"%s\"对应的枚举值不存在", algName));
    }

    /**
     * Maps an internal name to its display name, so "SHA256WITHECDSA" gives "sha256WithECDSA".
     */
    public static String getViewAlgValue(String algName) {
        for (SignAlgTypeEnum em : SignAlgTypeEnum.values()) {
            if (em.algName.equalsIgnoreCase(algName)) {
                return em.viewAlgNsme;
            }
        }
        throw new IllegalArgumentException(String.format("值\"%s\"对应的枚举值不存在", algName));
    }
}
