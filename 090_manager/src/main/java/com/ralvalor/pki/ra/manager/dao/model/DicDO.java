/*
 * Maps one row of dic for the nutz DAO: entries grouped under a parent code, each with its own
 * code, display name, sort position and status. The nested enum lists the status values, 1 for
 * normal and 0 for disabled.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 数据字典表：同一父代码下的代码与名称
 */
@Table("dic")
public class DicDO {

    @Id
    @Column("id")
    private Long id;

    @Column("parent_code")
    private String parentCode;

    @Column("code")
    private String code;

    @Column("name")
    private String name;

    /**
     * Sort position stored as an integer. Nothing in this class orders entries by it.
     */
    @Column("sort")
    private Integer sort;

    /**
     * Holds a DicStatusEnum value as a plain Integer, so this class itself does not reject a
     * number other than 1 or 0.
     */
    @Column("status")
    private Integer status;

    /**
     * 字典项状态
     */
    public enum DicStatusEnum {
        NORMAL(1, "正常"),
        DISABLED(0, "停用");

        /**
         * value is the number written to the status column. desc is the Chinese label for display.
         */
        public final int value;
        public final String desc;

        DicStatusEnum(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
