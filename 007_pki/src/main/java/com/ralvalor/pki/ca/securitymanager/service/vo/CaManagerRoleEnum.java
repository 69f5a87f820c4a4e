/*
 * Lists the five administrator roles, each pairing an int key from 1 to 5 with a Chinese display
 * name.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

public enum CaManagerRoleEnum {
    SUPER_ADMIN(1,"超级管理员"),
    BUSINESS_ADMIN(2,"业务管理员"),
    BUSINESS_OPERATOR(3,"业务操作员"),
    AUDIT_ADMIN(4,"审计管理员"),
    AUDIT_OPERATOR(5,"审计员");
    /**
     * key is public and both fields have setters, so these per-constant values can be changed at
     * run time.
     */
    public int key;
    String value;
    CaManagerRoleEnum(int key,String value) {
        this.key=key;
        this.value=value;
    }

    /**
     * Scans the constants in declaration order. An unknown id such as 0 or 6 returns an empty
     * string instead of throwing.
     */
    public static String getCaManagerRoleNameById(int id){
        for(CaManagerRoleEnum caManagerRoleEnum:CaManagerRoleEnum.values()){
            if(caManagerRoleEnum.key==id){
                return caManagerRoleEnum.value;
            }
        }
        return "";
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
