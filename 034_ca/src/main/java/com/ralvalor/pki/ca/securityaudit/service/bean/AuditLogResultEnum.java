/*
 * Maps operation outcome codes to labels, 1 for success and 2 for failure.
 */
package com.ralvalor.pki.ca.securityaudit.service.bean;

/**
 * 功能描述 :   安全审计日志操作结果枚举
 *
 */
public enum AuditLogResultEnum {
    /**
     * 成功
     */
    SUCCESS(1, "成功"),
    /**
     * 失败
     */
    FAIL(2, "失败");

    public int id;
    public String value;

    AuditLogResultEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Scans both constants; any other id, such as 0, throws IllegalArgumentException instead of
     * returning null.
     */
    public static String getValueFromId(int id){
        for(AuditLogResultEnum t : values()){
            if(t.id == id){
                return t.value;
            }
        }

        throw new IllegalArgumentException(String.format("AuditLogResultEnum 枚举转换异常[id=%d]", id));
    }
}
