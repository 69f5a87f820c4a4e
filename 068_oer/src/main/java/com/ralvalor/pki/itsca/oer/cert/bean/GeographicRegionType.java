/*
 * Names geographic region shapes with ids 1 to 4 and a display label each; only the label is
 * looked up by id.
 */
package com.ralvalor.pki.itsca.oer.cert.bean;

public enum GeographicRegionType {

    CIRCULAR_REGION(1, "圆形"),
    RECTANGULAR_REGION(2, "矩形"),
    POLYGONAL_REGION(3, "多边形"),
    NO_CONFIGURATION_AREA(4, "未配置区域");

    public int id;

    public String value;

    GeographicRegionType(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Ids start at 1, so id 0 throws IllegalArgumentException.
     */
    public static String getValueFromId(int id) {
        for (GeographicRegionType val : GeographicRegionType.values()) {
            if (val.id == id) {
                return val.value;
            }
        }
        throw new IllegalArgumentException(String.format("GeographicRegionType 枚举转换异常[id=%d]", id));
    }
}
