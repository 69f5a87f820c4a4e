/*
 * Maps one row of auditor_operate_log for the nutz DAO. The annotations give each field its column
 * name and type, and the @Comment texts become the table and column remarks.
 * AuditorOperateLogDao's conditions use the Java field names, which nutz maps to these columns, so
 * renaming a field breaks those queries.
 */
package com.ralvalor.pki.ca.securityaudit.dao.models;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 审计员操作日志 表结构对象
 */
@Table("auditor_operate_log")
@Comment("审计员操作日志")
public class AuditorOperateLogDO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    @Column("audit_subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("审计员证书主体")
    private String auditSubject;

    /**
     * Stored as text, although the DAO's filter takes an Integer and converts it with
     * String.valueOf before comparing.
     */
    @Column("audit_type")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作类型，对应AuditorOperateTypeEnum")
    private String auditType;

    @Column("audit_content")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作内容")
    private String auditContent;

    @Column("audit_client_ip")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作客户端IP")
    private String auditClientIp;

    /**
     * The DAO filters on this column with parsed java.util.Date bounds.
     */
    @Column("audit_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("操作时间")
    private Date auditTime;

    /**
     * Boxed, so an unset result stays null and matches neither code.
     */
    @Column("audit_result")
    @ColDefine(type = ColType.INT)
    @Comment("操作结果 1:成功 2:失败")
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

    public String getAuditType() {
        return auditType;
    }

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    public String getAuditContent() {
        return auditContent;
    }

    public void setAuditContent(String auditContent) {
        this.auditContent = auditContent;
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
