/*
 * Maps the integer tag of an elliptic-curve point encoding to a constant or its label. Ids 0 to 4
 * follow the order of the CHOICE in the comment below, and COMPRESSED_Y adds id 5. Both lookups
 * compare the id field and throw IllegalArgumentException for anything outside 0 to 5.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils.enums;

/**
 * EccPointType ::= CHOICE {
 * x-only    OCTET STRING (SIZE(32)),
 * fill    NULL,
 * compressed-y-0    OCTET STRING (SIZE(32)),
 * compressed-y-1    OCTET STRING (SIZE(32)),
 * uncompressedP256    EccP256CurvePoint,
 * ...
 * }
 */
public enum EccPointTypeEnum {

    /**
     * Ids here equal declaration positions, but the lookups match on the id field, so reordering
     * the constants would not change any result.
     */
    X_ONLY(0, "只传X向量"),
    FILL(1, "fill"),
    COMPRESSED_Y0(2, "compressedY0"),
    COMPRESSED_Y1(3, "compressedY1"),
    UNCOMPRESSED(4, "uncompressed"),
    COMPRESSED_Y(5, "compressed");

    public int id;
    public String value;

    EccPointTypeEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public static EccPointTypeEnum getEccPointType(int id) {
        for (EccPointTypeEnum eccPointTypeEnum : EccPointTypeEnum.values()) {
            if (eccPointTypeEnum.id == id) {
                return eccPointTypeEnum;
            }
        }
        throw new IllegalArgumentException(
                String.format("EccPointTypeEnum 枚举转换异常[id=%d]", id));
    }

    /**
     * Returns the label, e.g. id 3 gives "compressedY1".
     */
    public static String EccPointType(int id) {
        for(EccPointTypeEnum eccPointTypeEnum : EccPointTypeEnum.values()) {
            if(eccPointTypeEnum.id == id) {
                return eccPointTypeEnum.value;
            }
        }
        throw new IllegalArgumentException(
                String.format("EccPointTypeEnum 枚举转换异常[id=%d]", id));
    }
}
