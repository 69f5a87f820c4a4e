/*
 * Labels the issuer identifier kind: id 0 for none and id 1 for a certificate digest.
 */
package com.ralvalor.pki.itsca.oer.cert.bean;

public enum IssueIdType {

    NULL(0, "空"),
    CERTIFICATE_DIGEST(1, "证书摘要");

    public int id;
    public String value;

    IssueIdType(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Returns the label for 0 or 1; any other id throws IllegalArgumentException.
     */
    public static String getValueFromId(int id) {
        for (IssueIdType val : IssueIdType.values()) {
            if (val.id == id) {
                return val.value;
            }
        }
        throw new IllegalArgumentException(String.format("IssueIdType 枚举转换异常[id=%d]", id));
    }
}
