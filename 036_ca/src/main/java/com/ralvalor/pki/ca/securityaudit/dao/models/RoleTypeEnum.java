/*
 * Names the five administrator role codes, from super administrator (1) to auditor (5); getValue
 * returns the code, which for every constant equals ordinal() plus one.
 */
package com.ralvalor.pki.ca.securityaudit.dao.models;

/**
 * @Description : 描述 : 角色类型枚举
 */
public enum RoleTypeEnum {
    /**
     * 超级管理员
     */
    SUPERADIM_MANAGER(1),
    /**
     * 业务管理员
     */
    SERVICE_MANAGER(2),
    /**
     * 业务操作员
     */
    SERVICE_OPERATOR(3),
    /**
     * 审计管理员
     */
    AUDIT_MANAGER(4),
    /**
     * 审计员
     */
    AUDITOR(5);


    public int value;

    RoleTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
