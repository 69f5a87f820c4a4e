/*
 * Holds one row of the audit_log table as a Nutz DAO entity. The annotations bind each field to
 * its column, SQL type and table comment, and the getters and setters are how the DAO fills and
 * reads the row. Numeric codes are kept as nullable Integer values, so an unset field is null
 * rather than zero.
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
 * @ClassName : AuditLogListDO
 * @Description : 审计日志 表结构对象
 */
@Table("audit_log")
@Comment("审计日志")
public class AuditLogListDO implements Serializable {
    /**
     * Fixed serial version, so a serialized instance stays readable as long as the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * 操作员证书主体
     */
    @Column("operator_subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作员证书主体")
    private String operatorSubject;

    /**
     * 操作员操作类型 对应字典表code`audit_log_operator_type`字段
     */
    @Column("operator_type")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作类型，对应字典表code`audit_log_operator_type`字段")
    private String operatorType;

    /**
     * 操作客户端IP
     */
    @Column("operate_client_ip")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作客户端IP")
    private String operateClientIp;

    /**
     * 操作结果 1:成功 2:失败
     */
    @Column("operate_result")
    @ColDefine(type = ColType.INT)
    @Comment("操作结果，1-成功；2-失败")
    private Integer operateResult;

    /**
     * 是否审核 1:未审核  2:已审核
     */
    @Column("is_audit")
    @ColDefine(type = ColType.INT)
    @Comment("是否审核，1-未审核；2-已审核")
    private Integer isAudit;

    /**
     * 操作时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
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

    /**
     * Result codes share ids with AuditLogResultEnum. Passing this value to its getValueFromId
     * throws NullPointerException when the field is null, and IllegalArgumentException for any
     * code other than 1 or 2.
     */
    public Integer getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(Integer operateResult) {
        this.operateResult = operateResult;
    }

    /**
     * Uses the same ids as AuditLogIsAuditEnum.
     */
    public Integer getIsAudit() {
        return isAudit;
    }

    public void setIsAudit(Integer isAudit) {
        this.isAudit = isAudit;
    }

    /**
     * Backed by the gmt_create column, so queries and sorts on operation time must use that column
     * name.
     */
    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    @Override
    public String toString() {
        return "AuditLogListDO{" +
                "id=" + id +
                ", operatorSubject='" + operatorSubject + '\'' +
                ", operatorType='" + operatorType + '\'' +
                ", operateClientIp='" + operateClientIp + '\'' +
                ", operateResult=" + operateResult +
                ", isAudit=" + isAudit +
                ", operateTime=" + operateTime +
                '}';
    }



}
