/*
 * Maps single-character string codes for personal identity documents, from "0" to "2", to Chinese
 * names.
 */
package com.ralvalor.pki.ra.core.commonenum;

/**
 * <p>
 * 个人身份标识码枚举
 * </p>
 *
 */
public enum  PersonIdentificationCodeEnum {

    IDENTIFICATION_NUMBER("0", "身份证号码"),
    PASSPORT_NUMBER("1", "护照号码"),
    MILITARY_OFFICER_NUMBER("2", "军官证号码"),
    ;

    public String id;
    public String name;

    PersonIdentificationCodeEnum(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The comparison runs from each constant's id, so a null argument matches nothing. Both null
     * and an unknown code such as "3" end in a plain RuntimeException rather than
     * IllegalArgumentException.
     */
    public static String getNameFormId(String id) {
        for (PersonIdentificationCodeEnum personIdentificationCodeEnum : PersonIdentificationCodeEnum.values()) {
            if (personIdentificationCodeEnum.id.equals(id)) {
                return personIdentificationCodeEnum.name;
            }
        }
        throw new RuntimeException("不支持的类型:" + id);
    }
}
