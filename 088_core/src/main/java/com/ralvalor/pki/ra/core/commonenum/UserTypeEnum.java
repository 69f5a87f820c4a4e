/*
 * Lists the three user categories (person, organization and device) with ids 1 to 3, plus lookup
 * and membership helpers.
 */
package com.ralvalor.pki.ra.core.commonenum;

public enum  UserTypeEnum {

    PERSON_USER(1, "个人用户"),
    ORGAN_USER(2, "机构用户"),
    DEVICE_USER(3, "设备用户"),
    ;

    public int id;
    public String value;

    UserTypeEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * For example, 2 returns the organization label, while 0 or 4 throws IllegalArgumentException
     * quoting the id.
     */
    public static String getValueFromId(int id){
        for (UserTypeEnum t : UserTypeEnum.values()) {
            if (t.id==id){
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("UserTypeEnum 枚举转换异常[id=%d]", id));
    }

    /**
     * Returns a boxed Boolean, so callers can reject an unknown id before calling getValueFromId.
     */
    public static Boolean contain(int id){
        for (UserTypeEnum t : UserTypeEnum.values()) {
            if (t.id==id){
                return true;
            }
        }
        return false;
    }
}
