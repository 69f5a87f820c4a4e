/*
 * Maps a string code to the CA provider the system works with.
 */
package com.ralvalor.pki.common.enums;

/**
 * 对接的CA厂商（配置项 ca.flag）
 */
public enum CaManufacturerEnum {

    ONE_SELF("1", "本系统CA"),
    THIRD_PARTY("2", "第三方CA");

    public final String code;

    private final String notes;

    CaManufacturerEnum(String code, String notes) {
        this.code = code;
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Any code other than "1", null included, gives THIRD_PARTY. equals is called on the
     * constant's code, so a null argument does not throw.
     */
    public static CaManufacturerEnum getCaManufacturerEnumByCode(String code) {
        for (CaManufacturerEnum manufacturerEnum : values()) {
            if (manufacturerEnum.code.equals(code)) {
                return manufacturerEnum;
            }
        }
        return THIRD_PARTY;
    }
}
