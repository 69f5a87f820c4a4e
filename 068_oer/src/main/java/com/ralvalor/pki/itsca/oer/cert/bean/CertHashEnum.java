/*
 * Pairs each of two constants with a numeric id and a string value, and resolves an id back to its
 * value by scanning all constants.
 */
package com.ralvalor.pki.itsca.oer.cert.bean;

public enum CertHashEnum {

    SGD_SM3(0, "SGD_SM3"),
    SHA_256(1, "SHA_256");

    public int id;

    public String value;

    CertHashEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Returns the value of the constant with the given id.
     */
    public static String CertHashEnum(int id) {
        for (CertHashEnum t : CertHashEnum.values()) {
            if (t.id == id) {
                return t.value;
            }
        }
        // Any id except 0 or 1 matches nothing and throws, e.g. id 2.
        throw new IllegalArgumentException(String.format("CertHashEnum 枚举转换异常[id=%d]", id));
    }

}
