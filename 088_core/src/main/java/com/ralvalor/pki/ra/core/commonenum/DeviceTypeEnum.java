/*
 * Names the device categories, with ids 1 to 6 and Chinese labels, and offers id lookup that
 * throws on unknown ids and a check that does not.
 */
package com.ralvalor.pki.ra.core.commonenum;

public enum DeviceTypeEnum {

    SERVER(1, "服务器"),
    MOBILE(2, "手机"),
    WEBSITE(3, "网站"),
    OTHER(4, "其他"),
    TBOX(5, "TBox"),
    CAR(6, "车机"),
    ;

    public int id;
    public String value;

    DeviceTypeEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Returns the label of the first constant whose id matches; for example, 0 or 7 throws
     * IllegalArgumentException.
     */
    public static String getValueFromId(int id) {
        for (DeviceTypeEnum d : DeviceTypeEnum.values()) {
            if (d.id == id) {
                return d.value;
            }
        }
        throw new IllegalArgumentException(String.format("DeviceTypeEnum 枚举转换异常[id=%d]", id));
    }

    /**
     * Returns a boxed Boolean, so callers that unbox it get true for ids 1 to 6 and false
     * otherwise.
     */
    public static Boolean contain(int id) {
        for (DeviceTypeEnum d : DeviceTypeEnum.values()) {
            if (d.id == id) {
                return true;
            }
        }
        return false;
    }
}
