/*
 * Maps the outcome of an audit-log signature check to codes and labels, 1 for a mismatch and 2 for
 * a match, and turns a boolean check result into a constant.
 */
package com.ralvalor.pki.ca.securityaudit.service.bean;

/**
 * 功能描述 :   安全审计日志是否签名一致枚举
 *
 */
public enum AuditLogIsVerifyEnum {
    /**
     * 未通过
     */
    FALSE(1, "签名不一致"),
    /**
     * 已通过
     */
    TRUE(2, "签名一致");

    public int id;
    public String value;

    AuditLogIsVerifyEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public static AuditLogIsVerifyEnum getInstance(boolean isVerify){
        if(isVerify){
            return TRUE;
        }
        return FALSE;
    }

    /**
     * An id other than 1 or 2, such as 3, throws IllegalArgumentException.
     */
    public static String getValueFromId(int id){
        for(AuditLogIsVerifyEnum t : values()){
            if(t.id == id){
                return t.value;
            }
        }

        throw new IllegalArgumentException(String.format("AuditLogIsVerifyEnum 枚举转换异常[id=%d]", id));
    }
}
