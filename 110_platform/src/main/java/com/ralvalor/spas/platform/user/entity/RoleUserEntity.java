/*
 * Maps one row of the role-user link table, tying a role id to a user id. The id is
 * auto-increment, and equals and hashCode compare only this class's fields.
 */
package com.ralvalor.spas.platform.user.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ralvalor.spas.common.datasource.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 角色用户关联表
 */
@TableName("t_role_user")
@Data
@EqualsAndHashCode(callSuper = false)
public class RoleUserEntity extends BaseEntity {

    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @TableField("f_role_id")
    private Long roleId;

    @TableField("f_user_id")
    private Long userId;
}
