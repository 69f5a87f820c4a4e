/*
 * Maps the user table: name, password digest and type, with an auto-increment id and inherited
 * timestamps that equals and hashCode ignore.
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
 * 用户表
 */
@TableName("t_user")
@Data
@EqualsAndHashCode(callSuper = false)
public class UserEntity extends BaseEntity {

    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @TableField("f_user_name")
    private String userName;

    /**
     * 密码的SHA-256摘要，十六进制
     */
    @TableField("f_password")
    private String password;

    @TableField("f_user_type")
    private Integer userType;
}
