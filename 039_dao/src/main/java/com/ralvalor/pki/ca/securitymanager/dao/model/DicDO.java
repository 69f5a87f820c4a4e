/*
 * Nutz entity for the dic table. Entries form a tree in which parentCode names another entry's
 * code, with a display name, a sort order and a status. DicStatusEnum gives the integer values for
 * status.
 */
package com.ralvalor.pki.ca.securitymanager.dao.model;

import java.io.Serializable;
import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 数据字典
 */
@Table("dic")
@Comment("数据字典")
public class DicDO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * Refers to a parent by its code, not by its id, so changing an entry's code detaches its
     * children.
     */
    @Column("parent_code")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    @Comment("上级字典编码")
    private String parentCode;

    @Column("code")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    @Comment("字典编码")
    private String code;

    @Column("name")
    @ColDefine(type = ColType.VARCHAR, width = 128)
    @Comment("字典名称")
    private String name;

    /**
     * Sort order is only stored here; ordering is applied by whoever queries the table.
     */
    @Column("sort")
    @ColDefine(type = ColType.INT)
    @Comment("排序")
    private Integer sort;

    /**
     * Boxed Integer, so comparing it with DicStatusEnum.getValue() through == unboxes it and
     * throws NullPointerException when the status is null.
     */
    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("状态，1-正常；2-停用")
    private Integer status;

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

    /** 字典状态，1-正常；2-停用 */
    public enum DicStatusEnum {
        /**
         * NORMAL is 1 and DISABLED is 2, the values kept in the status column.
         */
        NORMAL(1), DISABLED(2);

        private int value;

        DicStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
