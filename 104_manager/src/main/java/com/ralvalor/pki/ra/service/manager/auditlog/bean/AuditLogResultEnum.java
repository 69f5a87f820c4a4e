/*
 * Outcome of an audited operation: 1 for success and 2 for failure, each with display text.
 */
package com.ralvalor.pki.ra.service.manager.auditlog.bean;

/**
 * 审计日志操作结果
 */
public enum AuditLogResultEnum {

    SUCCESS(1, "成功"),
    FAIL(2, "失败");

    public int id;
    public String value;

    AuditLogResultEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Unknown ids such as 0 or 3 throw IllegalArgumentException instead of returning null.
     */
    public static String getValueFromId(int id) {
        for (AuditLogResultEnum t : AuditLogResultEnum.values()) {
            if (t.id == id) {
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("AuditLogResultEnum 枚举转换异常[id=%d]", id));
    }
}
