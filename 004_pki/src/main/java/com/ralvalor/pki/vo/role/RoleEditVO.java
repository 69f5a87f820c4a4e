/*
 * Input for creating or editing a role: its ID, name, note and the function permission IDs to
 * grant it.
 */
package com.ralvalor.pki.vo.role;

import java.util.List;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 角色信息及其功能权限
 */
public class RoleEditVO {

    /** 角色ID */
    private String roleId;

    /** 角色名称 */
    @NotBlank
    private String name;

    /** 角色说明 */
    private String note;

    /** 功能权限ID */
    private List<Long> functionIds;

    /**
     * Unlike most IDs in these objects, the role ID is a String.
     */
    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * May be null or empty; this class does not enforce either.
     */
    public List<Long> getFunctionIds() {
        return functionIds;
    }

    public void setFunctionIds(List<Long> functionIds) {
        this.functionIds = functionIds;
    }
}
