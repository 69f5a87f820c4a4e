/*
 * Carries one audit_log record through the Nutz Dao layer: which certificate subject acted, the
 * kind of operation, the client address, whether it succeeded, whether it has been reviewed, and
 * when. Annotations bind each field to a column, and the accessors set and read the fields without
 * validation. toString renders every field, which makes a record readable in logs and while
 * debugging.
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
 * 描述 : 审计日志表
 **/
@Table("audit_log")
@Comment("审计日志")
public class AuditLogListDO implements Serializable {
    /**
     * 序列ID
     */
    private static final long serialVersionUID = 1L;

    // ================================================================================
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;
    @Column("operator_subject") // 操作员证书主体
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作员证书主体")
    private String operatorSubject;
    /**
     * Kept as text, so any dictionary code string can be stored; nothing in this class checks it
     * against the dictionary.
     */
    @Column("operator_type") // 操作类型，对应字典表code`audit_log_operator_type`字段
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作类型，对应字典表code`audit_log_operator_type`字段")
    private String operatorType;
    @Column("operate_client_ip") // 操作客户端IP
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作客户端IP")
    private String operateClientIp;
    /**
     * operateResult and isAudit are Integer rather than int, so an unset value stays null instead
     * of defaulting to 0, a code that neither column defines.
     */
    @Column("operate_result") // 操作结果，1-成功；2-失败
    @ColDefine(type = ColType.INT)
    @Comment("操作结果，1-成功；2-失败")
    private Integer operateResult;
    @Column("is_audit") // 是否审核，1-未审核；2-已审核
    @ColDefine(type = ColType.INT)
    @Comment("是否审核，1-未审核；2-已审核")
    private Integer isAudit;
    /**
     * The Java name operateTime maps to the gmt_create column, so the recorded operation time is
     * the row's creation timestamp. This class uses java.util.Date, unlike the java.sql.Date
     * fields of AdminRoleDO and ManageCertDO.
     */
    @Column("gmt_create") // 创建时间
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

    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    /**
     * String fields are wrapped in single quotes while numbers and the date are printed bare. A
     * null field prints as the word null through string concatenation; an unsaved record, for
     * example, shows id=null.
     */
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
