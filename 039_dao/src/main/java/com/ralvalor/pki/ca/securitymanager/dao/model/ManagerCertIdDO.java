/*
 * Maps the manager_cert_id table, which its @Comment describes as an id generation table for
 * management entity certificates; rows hold an auto-increment key and a creation time.
 */
package com.ralvalor.pki.ca.securitymanager.dao.model;

import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("manager_cert_id")
@Comment("管理实体证书id生成表")
public class ManagerCertIdDO {
    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;
    /**
     * 创建时间.
     */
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

    /**
     * Kept alongside the Date constructor, which would otherwise remove Java's implicit
     * no-argument constructor.
     */
    public ManagerCertIdDO() {
    }

    /**
     * Sets only the creation time, so an insert leaves key assignment to the database's
     * auto-increment.
     */
    public ManagerCertIdDO(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
}
