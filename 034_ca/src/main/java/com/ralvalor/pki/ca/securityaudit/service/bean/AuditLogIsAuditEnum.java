/*
 * Maps audit-log review codes to labels: 1 means not yet reviewed and 2 means reviewed.
 */
package com.ralvalor.pki.ca.securityaudit.service.bean;

/**
 * 功能描述 :   审核安全审计日志是否审核枚举
 *
 */
public enum AuditLogIsAuditEnum {
    /**
     * 未审核
     */
    FALSE(1, "未审核"),
    /**
     * 已审核
     */
    TRUE(2, "已审核");

    public int id;
    public String value;

    AuditLogIsAuditEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Scans both constants in turn; an id with no match, such as 0, throws
     * IllegalArgumentException rather than returning null.
     */
    public static String getValueFromId(int id){
        for(AuditLogIsAuditEnum t : values()){
            if(t.id == id){
                return t.value;
            }
        }

        throw new IllegalArgumentException(String.format("AuditLogIsAuditEnum 枚举转换异常[id=%d]", id));
    }
}
