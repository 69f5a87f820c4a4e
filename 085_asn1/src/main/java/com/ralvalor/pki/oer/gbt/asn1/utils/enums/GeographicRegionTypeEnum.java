/*
 * Maps the integer tag of a geographic region choice to a constant or its Chinese shape label. Ids
 * start at 1, so both lookups throw IllegalArgumentException for 0 and for any value above 4.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils.enums;

/**
 * GeographicRegion::= CHOICE {
 *     circularRegion             CircularRegion,
 *     rectangularRegion          SequenceOfRectangularRegion,
 *     polygonalRegion            PolygonalRegion,
 *     noConfiguredRegion         Null,
 *     ...
 * }
 */
public enum GeographicRegionTypeEnum {
    /**
     * Ids are one-based, unlike CertHashTypeEnum and EccPointTypeEnum, which start at 0.
     */
    CIRCULAR_REGION(1, "圆形"),
    RECTANGULAR_REGION(2, "矩形"),
    POLYGONAL_REGION(3, "多边形"),
    NO_CONFIGURATION_AREA(4, "未配置区域");

    public int id;
    public String value;

    GeographicRegionTypeEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Returns the label string; id 3 gives the POLYGONAL_REGION label "多边形".
     */
    public static String getValueFromId(int id) {
        for (GeographicRegionTypeEnum eccPointTypeEnum : GeographicRegionTypeEnum.values()) {
            if (eccPointTypeEnum.id == id) {
                return eccPointTypeEnum.value;
            }
        }
        throw new IllegalArgumentException(
                String.format("GeographicRegionTypeEnum 枚举转换异常[id=%d]", id));
    }

    /**
     * Returns the constant itself, e.g. id 4 yields NO_CONFIGURATION_AREA.
     */
    public static GeographicRegionTypeEnum getCertHashType(int id) {
        for (GeographicRegionTypeEnum certHashTypeEnum : GeographicRegionTypeEnum.values()) {
            if (certHashTypeEnum.id == id) {
                return certHashTypeEnum;
            }
        }
        throw new IllegalArgumentException(
                String.format("GeographicRegionTypeEnum 枚举转换异常[id=%d]", id));
    }
}
