/*
 * Maps subsystem type numbers to descriptions: 1 to "LDAP" and 2 to "OCSP".
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

/**
 * 子系统类型（连通性测试时以类型描述作为签名原文）
 */
public enum SubSystemTypeEnum {

    LDAP(1, "LDAP"), OCSP(2, "OCSP");

    private int type;

    private String desc;

    SubSystemTypeEnum(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    /**
     * 类型对应的描述，未知类型返回null
     */
    public static String getTypeDesc(int type) {
        // Scans all constants in turn; type 2 gives "OCSP", and an unmatched type such as 3 falls
        // through to null, which callers must handle.
        for (SubSystemTypeEnum typeEnum : values()) {
            if (typeEnum.type == type) {
                return typeEnum.desc;
            }
        }
        return null;
    }
}
