/*
 * Maps table t_function for MyBatis-Plus, and each field names its column explicitly. The database
 * generates f_id on insert. menuId holds a menu's id in f_menu_id. Equality and hashing leave out
 * the fields inherited from BaseEntity.
 */
package com.ralvalor.spas.platform.user.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ralvalor.spas.common.datasource.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@TableName("t_function")
@Data
@EqualsAndHashCode(callSuper = false)
public class FunctionEntity extends BaseEntity {

    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @TableField(value = "f_function_name")
    private String functionName;

    @TableField(value = "f_function_api")
    private String functionApi;

    @TableField(value = "f_function_key")
    private String functionKey;

    /**
     * Along with id, this is the field that FunctionMenuDTO does not carry.
     */
    @TableField(value = "f_menu_id")
    private Long menuId;
}
