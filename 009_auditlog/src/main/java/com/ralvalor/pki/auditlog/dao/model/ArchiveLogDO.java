/*
 * Maps archive_log rows, inheriting every audit_log column and both encoders from AuditLogDO and
 * adding an archive time. archiveTime never enters the encoded text, because the encoders read
 * only base-class fields.
 */
package com.ralvalor.pki.auditlog.dao.model;

import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Table;

/**
 * 归档审计日志：审计日志归档时原样移入，签名原文与审计日志相同
 */
@Table("archive_log")
@Comment("归档审计日志")
public class ArchiveLogDO extends AuditLogDO {

    private static final long serialVersionUID = 1L;

    /**
     * 归档时间
     */
    @Column("archive_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("归档时间")
    private Date archiveTime;

    public Date getArchiveTime() {
        return archiveTime;
    }

    public void setArchiveTime(Date archiveTime) {
        this.archiveTime = archiveTime;
    }
}
