/*
 * Maps one customer_sys_scope row for the Nutz ORM, pairing a system id with a single in-scope
 * system id and a required creation time. A system with several scoped ids has one such object per
 * id.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.io.Serializable;
import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 实体信息权限管理关系表( CUSTOMER_SYS_SCOPE )
 *
 */

@Table("customer_sys_scope")
@Comment("实体信息权限管理关系表")
public class CustomerSysScopeDO implements Serializable {

    /**
     * A primitive long, so an object whose id was never set reads 0.
     */
    @Id
    @Column("id")
    @Comment("主键")
    private long id;

    @Column("sys_id")
    @Comment("实体标识")
    private long sysId;

    /**
     * Holds exactly one system id, so a system with several scoped systems needs several rows.
     */
    @Column("in_scope_sys_id")
    @Comment("当前实体可以被哪些实体管理")
    private long inScopeSysId;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private java.sql.Timestamp gmtCreate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSysId() {
        return sysId;
    }

    public void setSysId(long sysId) {
        this.sysId = sysId;
    }

    public long getInScopeSysId() {
        return inScopeSysId;
    }

    public void setInScopeSysId(long inScopeSysId) {
        this.inScopeSysId = inScopeSysId;
    }

    /**
     * The accessor pair is named createTime even though it wraps gmtCreate, so bean tools see a
     * property called createTime.
     */
    public java.sql.Timestamp getCreateTime() {
        return gmtCreate;
    }

    public void setCreateTime(java.sql.Timestamp createTime) {
        this.gmtCreate = createTime;
    }

}
