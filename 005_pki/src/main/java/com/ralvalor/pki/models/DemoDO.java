/*
 * Maps the demo table to a serializable bean with an id and two text columns. There is no logic
 * beyond nutz column bindings and accessors.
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
 * 示例表
 */
@Table("demo")
@Comment("示例")
public class DemoDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key for nutz, left null before insert.
     */
    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * The column's VARCHAR length is left to the table definition, since ColDefine here gives only
     * the type.
     */
    @Column("name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("名称")
    private String name;

    @Column("note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("说明")
    private String note;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}
