/*
 * Signature-check outcome of an audit log, mapping numeric ids and booleans to display text.
 */
package com.ralvalor.pki.ra.service.manager.auditlog.bean;

/**
 * 审计日志是否验签
 */
public enum AuditLogIsVerifyEnum {
    FALSE(1, "签名不一致"),
    TRUE(2, "签名一致");

    public int id;
    public String value;

    AuditLogIsVerifyEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Turns a boolean check result into a constant: true gives TRUE (id 2) and false gives FALSE
     * (id 1).
     */
    public static AuditLogIsVerifyEnum getInstance(boolean isVerify) {
        if (isVerify) {
            return TRUE;
        }
        return FALSE;
    }

    /**
     * Returns the text for id 1 or 2. Any other id throws IllegalArgumentException rather than
     * returning null.
     */
    public static String getValueFromId(int id) {
        for (AuditLogIsVerifyEnum t : AuditLogIsVerifyEnum.values()) {
            if (t.id == id) {
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("AuditLogIsVerifyEnum 枚举转换异常[id=%d]", id));
    }
}
