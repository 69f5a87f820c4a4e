/*
 * Database entity for the template_code table. Each row holds only a generated id and a creation
 * time, and the id serves as a template code sequence number.
 */
package com.ralvalor.pki.ca.certmanager.dao.models;

import java.io.Serializable;
import java.util.Date;
import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 模板编码序号：每插入一行，以其自增主键生成一个模板编码
 */
@Table("template_code")
@Comment("模板编码序号")
public class TemplateCodeDO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增，即模板编码序号")
    private Long id;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
}
