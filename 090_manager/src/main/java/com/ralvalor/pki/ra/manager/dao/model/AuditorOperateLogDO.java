/*
 * Maps one row of auditor_operate_log for the nutz DAO, with plain getters and setters.
 * AuditorOperateLogDao also fills it from SELECT * results through BeanPropertyRowMapper, which
 * matches snake_case columns to these camelCase property names. Renaming a field therefore breaks
 * that mapping unless the column name changes to match.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 审计员操作日志
 */
@Table("auditor_operate_log")
@Comment("审计员操作日志表")
public class AuditorOperateLogDO {

    @Id
    @Column("id")
    @Comment("主键")
    private Long id;

    /**
     * Holds up to 1024 characters. listLog matches it by substring.
     */
    @Column("audit_subject")
    @ColDefine(type = ColType.VARCHAR, width = 1024)
    @Comment("审计操作描述")
    private String auditSubject;

    /**
     * listLog filters on this column by exact match, and only when a type is given.
     */
    @Column("audit_type")
    @ColDefine(type = ColType.INT)
    @Comment("审计操作类型 1-审核日志 2-归档日志 3-导出日志 4-验签日志 5-审计参数配置")
    private Integer auditType;

    /**
     * A width of 64 is enough for an address in IPv4 or IPv6 text form.
     */
    @Column("audit_client_ip")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    @Comment("审计员客户端IP")
    private String auditClientIp;

    /**
     * listLog compares this column with BETWEEN on caller-supplied strings and sorts on it, newest
     * first, with id as the tie-breaker.
     */
    @Column("audit_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("操作时间")
    private Date auditTime;

    @Column("audit_result")
    @ColDefine(type = ColType.INT)
    @Comment("操作结果 1-成功 2-失败")
    private Integer auditResult;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAuditSubject() {
        return auditSubject;
    }

    public void setAuditSubject(String auditSubject) {
        this.auditSubject = auditSubject;
    }

    public Integer getAuditType() {
        return auditType;
    }

    public void setAuditType(Integer auditType) {
        this.auditType = auditType;
    }

    public String getAuditClientIp() {
        return auditClientIp;
    }

    public void setAuditClientIp(String auditClientIp) {
        this.auditClientIp = auditClientIp;
    }

    public Date getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(Date auditTime) {
        this.auditTime = auditTime;
    }

    public Integer getAuditResult() {
        return auditResult;
    }

    public void setAuditResult(Integer auditResult) {
        this.auditResult = auditResult;
    }
}
