/*
 * Pairs a signature-check outcome with a stored id and a label: FALSE is 1 (signature mismatch)
 * and TRUE is 2 (signature match).
 */
package com.ralvalor.pki.auditlog.service.bean;

/**
 * @ClassName ：AuditLogIsVerifyEnum
 * @Description 审计日志是否验签枚举类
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
     * Turns a boolean check result into its constant; for example, true gives TRUE, whose id is 2.
     */
    public static AuditLogIsVerifyEnum getInstance(boolean isverify){
        if(isverify) return TRUE;
        return FALSE;
    }


    public static String getValueFromId(int id) {
        for (AuditLogIsVerifyEnum t : values()) {
            if (t.id == id) {
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("AuditLogIsVerifyEnum 枚举转换异常[id=%d]",id));
    }
}
