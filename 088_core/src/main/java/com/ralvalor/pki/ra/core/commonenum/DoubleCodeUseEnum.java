/*
 * Marks whether a code has been used, with 1 for used and 0 for unused, each with a Chinese label.
 */
package com.ralvalor.pki.ra.core.commonenum;

public enum  DoubleCodeUseEnum {

    IS_USE(1,"已经使用"),

    NOT_USE(0,"未使用")

    ;
    public int id;
    public String value;

    DoubleCodeUseEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }
}
