/*
 * Operation types recorded in audit logs, each with a numeric code and a description.
 * getDescFromType turns a code held as a string into its description.
 */
package com.ralvalor.pki.ra.service.manager.auditlog.bean;

/**
 * 审计日志的操作类型
 */
public enum AuditLogOperatorTypeEnum {

    SYSTEM_LOGIN(1, "系统登录"),
    SUBMIT_APPLY(2, "申请提交"),
    UPDATE_APPLY(3, "申请修改"),
    AUDIT_APPLY(4, "申请审核"),
    CERT_ISSUE(5, "签发证书"),
    CERT_UPDATE(6, "更新证书"),
    CERT_REVOKED(7, "撤销证书"),
    CERT_DOWNLOAD(8, "下载证书"),
    TEMPLATE_MANAGER(9, "模板管理"),
    USER_MANAGER(10, "用户管理"),
    SYSTEM_CONFIG_UPDATE(11, "修改系统配置");

    public int type;
    public String desc;

    AuditLogOperatorTypeEnum(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    /**
     * For example, "5" gives "签发证书". A null or non-numeric string fails inside Integer.valueOf
     * with NumberFormatException, and a number outside 1 to 11 throws IllegalArgumentException.
     */
    public static String getDescFromType(String type) {
        for (AuditLogOperatorTypeEnum t : AuditLogOperatorTypeEnum.values()) {
            // The string is parsed again on every pass. The Integer is unboxed before ==, so this
            // compares values, not references.
            if (t.type == Integer.valueOf(type)) {
                return t.desc;
            }
        }
        throw new IllegalArgumentException(String.format("AuditLogOperatorTypeEnum 枚举转换异常[type=%s]", type));
    }

}
