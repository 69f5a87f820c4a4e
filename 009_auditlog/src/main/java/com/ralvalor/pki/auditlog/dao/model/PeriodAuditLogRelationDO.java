/*
 * Maps period_audit_log_relation rows, each linking one period audit record (periodLogId) to one
 * audit log (auditLogId). PeriodAuditLogRelationDao inserts these rows as a list, deletes them by
 * audit log id and reads them ordered by auditLogId.
 */
package com.ralvalor.pki.auditlog.dao.model;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 周期审计日志与审计日志的对应关系
 */
@Table("period_audit_log_relation")
@Comment("周期审计日志与审计日志的对应关系")
public class PeriodAuditLogRelationDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 主键、自增
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * 周期审计日志ID
     */
    @Column("period_log_id")
    @ColDefine(type = ColType.INT)
    @Comment("周期审计日志ID")
    private Long periodLogId;

    /**
     * 审计日志ID
     */
    @Column("audit_log_id")
    @ColDefine(type = ColType.INT)
    @Comment("审计日志ID")
    private Long auditLogId;

    /**
     * 创建时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Matches PeriodAuditLogDO.id, the value filtered on when a period's links are read.
     */
    public Long getPeriodLogId() {
        return periodLogId;
    }

    public void setPeriodLogId(Long periodLogId) {
        this.periodLogId = periodLogId;
    }

    /**
     * Matches AuditLogDO.id; deleting by audit log id removes every link row holding this value.
     */
    public Long getAuditLogId() {
        return auditLogId;
    }

    public void setAuditLogId(Long auditLogId) {
        this.auditLogId = auditLogId;
    }

    /**
     * Maps gmt_create, the same column name the other audit tables use for their own time.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
