/*
 * Signature algorithms known to the client, each with a numeric id from 1 to 4. The constant names
 * are the strings OCSPDigestAlgNameUtil accepts.
 */
package com.ralvalor.pki.ocsp.client.util;

public enum SignAlgEnum {
    SM3WITHSM2(1),
    SHA1WITHRSA(2),
    SHA256WITHRSA(3),
    SHA256WITHECDSA(4);

    public int id;

    SignAlgEnum(int id) {
        this.id = id;
    }

    /**
     * Linear search over the four constants; an unmatched id such as 5 throws
     * IllegalArgumentException rather than returning null.
     */
    public static SignAlgEnum getSignAlgEnumFromId(int id) {
        for (SignAlgEnum t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        throw new IllegalArgumentException(String.format("SignAlgEnum 签发算法枚举转换异常[id=%d]", id));
    }
}
