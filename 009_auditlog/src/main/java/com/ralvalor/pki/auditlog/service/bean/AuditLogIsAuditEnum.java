/*
 * Labels the is_audit code: FALSE is id 1 (not audited) and TRUE is id 2 (audited).
 */
package com.ralvalor.pki.auditlog.service.bean;

public enum AuditLogIsAuditEnum {

    FALSE(1, "未审核"),
    TRUE(2, "已审核");

    public int id;
    public String value;

    AuditLogIsAuditEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Scans both constants; any other id throws IllegalArgumentException naming that id.
     */
    public static String getValueFromId(int id) {
        for (AuditLogIsAuditEnum t : values()) {
            if (t.id == id) {
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("AuditLogIsAuditEnum 枚举转换异常[id=%d]",id));
    }
}
