/*
 * Maps integer curve ids 0 to 2 to curve constants and their names. Both lookups throw
 * IllegalArgumentException outside that range, e.g. for -1 or 3.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils.enums;

public enum EccCurveTypeEnum {

    SGD_SM2(0, "SGD_SM2"),
    NIST_P_256(1, "NIST_P_256"),
    BRAINPOOL_P_256_R1(2, "BRAINPOOL_P_256_R1");

    public int id;
    public String value;


    EccCurveTypeEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Scans this enum's own constants by id; id 2 yields BRAINPOOL_P_256_R1.
     */
    public static EccCurveTypeEnum getCertHashType(int id) {
        for (EccCurveTypeEnum certHashTypeEnum : EccCurveTypeEnum.values()) {
            if (certHashTypeEnum.id == id) {
                return certHashTypeEnum;
            }
        }
        throw new IllegalArgumentException(
                String.format("EccCurveTypeEnum 枚举转换异常[id=%d]", id));
    }

    /**
     * Returns the curve name string, e.g. id 1 gives "NIST_P_256".
     */
    public static String CertHashType(int id) {
        for(EccCurveTypeEnum certHashTypeEnum : EccCurveTypeEnum.values()) {
            if(certHashTypeEnum.id == id) {
                return certHashTypeEnum.value;
            }
        }
        throw new IllegalArgumentException(
                String.format("EccCurveTypeEnum 枚举转换异常[id=%d]", id));
    }
}
