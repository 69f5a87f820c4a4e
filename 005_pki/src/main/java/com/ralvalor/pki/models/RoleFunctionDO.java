/*
 * Maps one role_function row, pairing a role id with a function id, to a serializable bean.
 * Granting a permission means inserting a row, and revoking it means deleting that row. Neither id
 * is checked against its table here.
 */
package com.ralvalor.pki.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 角色与功能权限的对应
 */
@Table("role_function")
@Comment("角色权限")
public class RoleFunctionDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Surrogate key for nutz, so the same role and function pair can be inserted twice unless the
     * table or callers prevent it.
     */
    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * Holds a RoleDO id. The field is a Long in an INT column, so the value must stay within INT
     * range.
     */
    @Column("role_id")
    @ColDefine(type = ColType.INT)
    @Comment("角色ID")
    private Long roleId;

    /**
     * Holds a FunctionDO id under the same Long-to-INT column rule as roleId.
     */
    @Column("function_id")
    @ColDefine(type = ColType.INT)
    @Comment("功能ID")
    private Long functionId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getFunctionId() {
        return functionId;
    }

    public void setFunctionId(Long functionId) {
        this.functionId = functionId;
    }
}
