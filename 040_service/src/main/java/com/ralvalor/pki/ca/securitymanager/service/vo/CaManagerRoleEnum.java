/*
 * Maps the five CA operator roles to integer keys 1 to 5 and Chinese display names, and looks up a
 * name from a key.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

/**
 * <p>Title:CaManagerRoleEnum</p>
 */
public enum  CaManagerRoleEnum {

    SUPER_ADMIN(1, "超级管理员"),
    BUSINESS_ADMIN(2, "业务管理员"),
    BUSINESS_OPERATOR(3, "业务操作员"),
    AUDIT_ADMIN(4, "审计管理员"),
    AUDIT_OPERATOR(5, "审计员");

    public int key;
    public String value;

    CaManagerRoleEnum(int key, String value){
        this.key = key;
        this.value = value;
    }

    /**
     * Scans values() in declaration order and returns the name of the first constant whose key
     * equals id. An id with no match, such as 0 or 6, returns an empty string rather than null or
     * an exception.
     */
    public static String getCaManagerRoleNameById(int id){
        for (CaManagerRoleEnum caManagerRoleEnum: CaManagerRoleEnum.values()){
            if (caManagerRoleEnum.key == id){
                return caManagerRoleEnum.value;
            }
        }
        return "";
    }
}
