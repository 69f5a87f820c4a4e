/*
 * Maps one row of the role table through unchecked getters and setters. A row holds an
 * auto-increment id, a required name of up to 32 characters, a required integer role type, an
 * optional remark and two required audit timestamps.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("role")
public class RoleDO {

    @Id
    @Column("id")
    @Comment(value = "主键、自增、唯一")
    private Long id;

    @Column("name")
    @ColDefine(type = ColType.VARCHAR,width = 32,notNull = true)
    @Comment(value = "角色名称")
    private String name;

    /**
     * The column comment lists codes 1 to 5: business administrator, auditor, and three operator
     * roles for entry, review and issuing. Nothing in this class limits the value to that range,
     * and as a wrapper it stays null until set.
     */
    @Column("type")
    @ColDefine(type = ColType.INT,width = 4,notNull = true)
    @Comment(value = "1-业务管理员  2-审计员  3-业务操作员(录入员)  4-业务操作员(审核员)  5-业务操作员(签发员)")
    private Integer type;

    @Column("remark")
    @ColDefine(type = ColType.VARCHAR,width = 1024)
    @Comment(value = "备注")
    private String remark;

    /**
     * Both timestamps must be set by the caller before insert.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME,notNull = true)
    @Comment(value = "创建时间")
    private Timestamp gmtCreate;

    @Column("gmt_update")
    @ColDefine(type = ColType.DATETIME,notNull = true)
    @Comment(value = "更新时间")
    private Timestamp gmtUpdate;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Timestamp getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(Timestamp gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }
}
