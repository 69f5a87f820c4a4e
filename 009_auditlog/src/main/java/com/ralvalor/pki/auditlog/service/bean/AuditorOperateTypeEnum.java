/*
 * Lists the operator action types with their numeric codes and descriptions.
 */
package com.ralvalor.pki.auditlog.service.bean;

/**
 * @ClassName ：AuditorOperateTypeEnum
 * @Description 操作员操作日志的 操作类型枚举
 */
public enum AuditorOperateTypeEnum {

    AUDIT_LOG(1, "审核日志"),
    ARCHIVE_LOG(2, "归档日志"),
    EXPORT_LOG(3, "导出日志"),
    VERIFY_LOG(4, "验签日志"),
    CONFIG_AUDIT_PARAMS(5, "审计参数配置");

    public int type;
    public String desc;

    AuditorOperateTypeEnum(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    /**
     * 根据type获取类型的名字
     */
    public static String getDescFromType(String type) {
        for (AuditorOperateTypeEnum t : values()) {
            // Integer.valueOf parses the text on each pass and unboxes it for an int compare, so
            // "3" gives EXPORT_LOG's desc; null or non-numeric text throws NumberFormatException
            // before any match.
            if (t.type == Integer.valueOf(type)) {
                return t.desc;
            }
        }
        throw new IllegalArgumentException(String.format("AuditorOperateTypeEnum 枚举转换异常[type=%s]", type));
    }
}
