/*
 * Maps the integer tag of an issuer identifier choice to its Chinese label, with 0 for no value
 * and 1 for a certificate digest. Only a string lookup exists here.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils.enums;

/**
 * GlobalId ::= CHOICE {
 *     null      NULL,
 *     certDigest     HashedId8,
 *     ...
 * }
 */
public enum IssueIdTypeEnum {
    NULL(0, "空"),
    CERTIFICATE_DIGEST(1, "证书摘要");

    public int id;
    public String value;

    IssueIdTypeEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Any id other than 0 or 1 throws IllegalArgumentException.
     */
    public static String getValueFromId(int id) {
        for (IssueIdTypeEnum eccPointTypeEnum : IssueIdTypeEnum.values()) {
            if (eccPointTypeEnum.id == id) {
                return eccPointTypeEnum.value;
            }
        }
        throw new IllegalArgumentException(
                String.format("IssueIdTypeEnum 枚举转换异常[id=%d]", id));
    }
}
