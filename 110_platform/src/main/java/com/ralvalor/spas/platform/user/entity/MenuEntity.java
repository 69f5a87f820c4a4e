/*
 * MyBatis-Plus mapping of the menu table. Each field names its column, the id is assigned by the
 * database, the timestamps come from BaseEntity, and parentId links menus into a tree.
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
 * 菜单表，t_function 的 f_menu_id 指向本表
 */
@TableName("t_menu")
@Data
@EqualsAndHashCode(callSuper = false)
public class MenuEntity extends BaseEntity {

    /**
     * IdType.AUTO leaves the id to the database's auto-increment on insert, and MyBatis-Plus
     * writes the generated key back into the entity.
     */
    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @TableField("f_parent_id")
    private Long parentId;

    @TableField("f_menu_name")
    private String name;

    @TableField("f_obj_name")
    private String objName;

    @TableField("f_icon")
    private String icon;

    @TableField("f_link")
    private String link;

    @TableField("f_order_num")
    private Integer orderNum;
}
