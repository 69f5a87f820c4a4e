/*
 * Maps one row of the dic table, a code list grouped by parent code, to a serializable bean. A
 * lookup normally filters on parent_code, then reads code and name from the matching rows. The
 * class holds data only and checks nothing.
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
 * 字典项：父级编码下的编码、名称及说明
 */
@Table("dic")
@Comment("字典")
public class DicDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key for nutz. Other tables refer to entries by code rather than by this id.
     */
    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * Rows with the same value form one list. The value is plain text, so spelling must match
     * exactly for rows to group together.
     */
    @Column("parent_code")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("父级编码")
    private String parentCode;

    /**
     * Nothing here makes a code unique within its parent. Duplicate codes under one parent would
     * both be returned by a lookup.
     */
    @Column("code")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("编码")
    private String code;

    @Column("name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("名称")
    private String name;

    @Column("note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("说明")
    private String note;

    /**
     * Only 1 is documented. Rows with any other value, or null, are not ruled out here, so readers
     * that want enabled entries must test for 1.
     */
    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("状态，1-启用")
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
