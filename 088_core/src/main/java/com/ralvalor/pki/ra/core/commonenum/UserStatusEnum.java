/*
 * Defines two user states, 0 for normal and 1 for disabled, with lookup helpers.
 */
package com.ralvalor.pki.ra.core.commonenum;

public enum  UserStatusEnum {

    NORMAL(0, "正常"),
    DISABLED(1, "停用"),
    ;

    public int id;
    public String value;

    UserStatusEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Linear scan; any id other than 0 or 1 throws IllegalArgumentException.
     */
    public static String getValueFromId(int id){
        for (UserStatusEnum t : UserStatusEnum.values()) {
            if (t.id==id){
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("UserStatusEnum 枚举转换异常[id=%d]", id));
    }

    /**
     * Returns a boxed Boolean, true only for 0 and 1, and never throws.
     */
    public static Boolean contain(int id){
        for (UserStatusEnum t : UserStatusEnum.values()) {
            if (t.id==id){
                return true;
            }
        }
        return false;
    }
}
