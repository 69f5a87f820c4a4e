/*
 * Lists personal user identity document types with integer ids 1 to 4. This numbering differs from
 * the string codes in PersonIdentificationCodeEnum, where a passport is "1".
 */
package com.ralvalor.pki.ra.core.commonenum;

public enum  PersonUserTypeEnum {

    IDENTITY_CARD(1, "身份证"),
    OFFICIAL_CARD(2, "军官证"),
    PASSPORT(3, "护照"),
    OTHER(4, "其他"),
    ;

    public int id;
    public String value;

    PersonUserTypeEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Returns the label for a matching id; for example, 3 gives the passport label, while 5 throws
     * IllegalArgumentException.
     */
    public static String getValueFromId(int id){
        for (PersonUserTypeEnum t : PersonUserTypeEnum.values()) {
            if (t.id==id){
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("PersonUserTypeEnum 枚举转换异常[id=%d]", id));
    }

    /**
     * Returns a boxed Boolean, true only for ids 1 to 4, with no exception on unknown input.
     */
    public static Boolean contain(int id){
        for (PersonUserTypeEnum personUserTypeEnum : PersonUserTypeEnum.values()) {
            if (personUserTypeEnum.id==id){
                return true;
            }
        }
        return false;
    }
}
