/*
 * Converts the integer form of the certificate digest type into a constant or its name string,
 * with ids following the ENUMERATED order in the comment below. Unknown ids throw
 * IllegalArgumentException.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils.enums;

/**
 * 证书摘要类型
 * CertHashType ::= ENUMERATED {
 *     sgd-sm3,
 *     sha-256
 * }
 */
public enum CertHashTypeEnum {
    SGD_SM3(0, "SGD_SM3"),
    SHA_256(1, "SHA_256");

    public int id;
    public String value;


    CertHashTypeEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Scans values() linearly, and values() copies the constant array on each call; id 1 yields
     * SHA_256.
     */
    public static CertHashTypeEnum getCertHashType(int id) {
        for (CertHashTypeEnum certHashTypeEnum : CertHashTypeEnum.values()) {
            if (certHashTypeEnum.id == id) {
                return certHashTypeEnum;
            }
        }
        throw new IllegalArgumentException(
                String.format("CertHashTypeEnum 枚举转换异常[id=%d]", id));
    }

    /**
     * Returns the value string instead, e.g. id 0 gives "SGD_SM3".
     */
    public static String CertHashType(int id) {
        for(CertHashTypeEnum certHashTypeEnum : CertHashTypeEnum.values()) {
            if(certHashTypeEnum.id == id) {
                return certHashTypeEnum.value;
            }
        }
        throw new IllegalArgumentException(
                String.format("CertHashTypeEnum 枚举转换异常[id=%d]", id));
    }
}
