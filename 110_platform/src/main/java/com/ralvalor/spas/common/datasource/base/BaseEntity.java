/*
 * Holds the timestamp columns shared by the entities that extend it. The subclasses shown exclude
 * these fields from equals and hashCode.
 */
package com.ralvalor.spas.common.datasource.base;

import com.baomidou.mybatisplus.annotation.TableField;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 实体公共字段：创建时间与更新时间由数据库填写
 */
@Data
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableField("f_create_time")
    private Date createTime;

    @TableField("f_update_time")
    private Date updateTime;
}
