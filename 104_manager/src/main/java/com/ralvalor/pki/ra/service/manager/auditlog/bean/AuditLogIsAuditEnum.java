/*
 * Review state of an audit log, pairing each stored numeric id with its display text.
 */
package com.ralvalor.pki.ra.service.manager.auditlog.bean;

/**
 * 审计日志是否审核
 */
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
     * Scans both constants in turn, so getValueFromId(2) gives "已审核". Any id other than 1 or 2
     * throws IllegalArgumentException.
     */
    public static String getValueFromId(int id) {
        for (AuditLogIsAuditEnum t : AuditLogIsAuditEnum.values()) {
            if (t.id == id) {
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("AuditLogIsAuditEnum 枚举转换异常[id=%d]", id));
    }
}
