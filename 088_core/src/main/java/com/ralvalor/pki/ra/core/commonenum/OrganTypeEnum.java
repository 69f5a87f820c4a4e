/*
 * Names the kinds of organization document, with ids 1 to 4 and Chinese labels, plus lookup and
 * membership helpers keyed by id.
 */
package com.ralvalor.pki.ra.core.commonenum;

public enum  OrganTypeEnum {

    BUSINESS_REGISTRATION_CERTIFICATE(1, "工商登记证"),
    ORGANIZATION_CODE(2, "组织机构代码"),
    TAX_REGISTRATION_CERTIFICATE(3, "税务登记证"),
    OTHER(4,"其他"),
    ;

    public int id;
    public String value;

    OrganTypeEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Linear scan over the constants; an id outside 1 to 4 throws IllegalArgumentException that
     * quotes the id.
     */
    public static String getValueFromId(int id){
        for (OrganTypeEnum t : OrganTypeEnum.values()) {
            if (t.id==id){
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("OrganTypeEnum 枚举转换异常[id=%d]", id));
    }

    /**
     * Returns a boxed Boolean; use this first when an id might be invalid, so getValueFromId is
     * not left to throw.
     */
    public static Boolean contain(int id){
        for (OrganTypeEnum t : OrganTypeEnum.values()) {
            if (t.id==id){
                return true;
            }
        }
        return false;
    }
}
