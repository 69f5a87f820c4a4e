/*
 * Maps each row of the audit_log table onto a plain bean through Nutz Dao annotations; every
 * column has one private field with a matching getter and setter, and no method does more than
 * read or write its field.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("audit_log")
@Comment("审计日志")
public class AuditLogListDO {

    /**
     * Boxed Long, so it stays null on a bean that has not yet been read from or written to the
     * table.
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    @Column("operator_subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作员证书主体")
    private String operatorSubject;

    @Column("operator_type")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作类型，对应字典表code`audit_log_operator_type`字段")
    private String operatorType;

    @Column("operate_client_ip")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作客户端IP")
    private String operateClientIp;

    @Column("operate_result")
    @ColDefine(type = ColType.INT)
    @Comment("操作结果，1-成功；2-失败")
    private Integer operateResult;

    /**
     * Despite the flag-like name this holds the numeric codes 1 and 2, not a boolean, so compare
     * by value.
     */
    @Column("is_audit")
    @ColDefine(type = ColType.INT)
    @Comment("是否审核，1-未审核；2-已审核")
    private Integer isAudit;

    /**
     * The field name differs from its column: operateTime is stored as gmt_create, so raw
     * conditions or ordering must name gmt_create.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("操作时间")
    private Date operateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOperatorSubject() {
        return operatorSubject;
    }

    public void setOperatorSubject(String operatorSubject) {
        this.operatorSubject = operatorSubject;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getOperateClientIp() {
        return operateClientIp;
    }

    public void setOperateClientIp(String operateClientIp) {
        this.operateClientIp = operateClientIp;
    }

    public Integer getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(Integer operateResult) {
        this.operateResult = operateResult;
    }

    public Integer getIsAudit() {
        return isAudit;
    }

    public void setIsAudit(Integer isAudit) {
        this.isAudit = isAudit;
    }

    /**
     * Returns the stored Date reference itself, so a caller that mutates it also changes this
     * bean.
     */
    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }
}
