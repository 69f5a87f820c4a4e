/*
 * Lists the operation kinds recorded in security audit logs, each with an integer type code from 1
 * to 13 and a display description.
 */
package com.ralvalor.pki.ca.securityaudit.service.bean;

/**
 * 功能描述 :   安全审计日志操作类型
 *
 */
public enum AuditLogOperatorTypeEnum {
    /**系统登录*/
    SYSTEM_LOGIN(1, "系统登录"),

    /**生成申请书*/
    P10_GENERATE(2, "生成申请书"),

    /**导入证书*/
    CERT_IMPORT(3, "导入证书"),

    /**签发证书*/
    CERT_SIGN(4, "签发证书"),

    /**更新证书*/
    CERT_UPDATE(5, "更新证书"),

    /**撤销证书*/
    CERT_REVOKED(6, "撤销证书"),

    /**下载证书*/
    CERT_DOWNLOAD(7, "下载证书"),

    /**模板管理*/
    TEMPLATE_MANAGER(8, "模板管理"),

    /**RA管理*/
    RA_MANAGER(9, "RA管理"),

    /**下级CA管理*/
    SUB_CA_MANAGER(10, "下级CA管理"),

    /**修改系统配置*/
    SYSTEM_CONFIG_UPDATE(11, "修改系统配置"),

    /**冻结证书*/
    CERT_REEZE(12,"冻结证书"),

    /**解冻证书*/
    CERT_UNFREEZE(13,"解冻证书")
    ;

    public int type;
    public String desc;

    AuditLogOperatorTypeEnum(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    /**
     * Parses the string code on each iteration and compares it with each constant's type; a
     * non-numeric or null string throws NumberFormatException, and a number outside 1 to 13, such
     * as "14", throws IllegalArgumentException.
     */
    public static String getDescFromType(String type){
        for(AuditLogOperatorTypeEnum t : values()){
            if(t.type == Integer.valueOf(type)){
                return t.desc;
            }
        }

        throw new IllegalArgumentException(String.format("AuditLogOperatorTypeEnum 枚举转换异常[type=%s]", type));
    }
}
