/*
 * Maps table t_demo for MyBatis-Plus: id sits in f_id and the database generates it on insert,
 * while demo sits in f_demo. Equality and hashing ignore the fields inherited from BaseEntity.
 */
package com.ralvalor.spas.platform.demo.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ralvalor.spas.common.datasource.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@TableName("t_demo")
@Data
@EqualsAndHashCode(callSuper = false)
public class DemoEntity extends BaseEntity {

    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @TableField("f_demo")
    private String demo;
}
