/*
 * Maps period_audit_log rows, one per signed audit period, and builds the text the server signs
 * for each record. operatorBase64Encode joins the period bounds, the server certificate fields,
 * the result and auditLogSign. It uses the separator, time pattern and Base64 step shared from
 * AuditLogDO, so it depends on those helpers staying unchanged. auditLogSign is inside the encoded
 * text and must be set before encoding, while serverOperatorSign, id and operateTime are outside
 * it.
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
 * 周期审计日志
 */
@Table("period_audit_log")
@Comment("周期审计日志")
public class PeriodAuditLogDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 主键、自增
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * 审计周期起始时间
     */
    @Column("sign_period_start")
    @ColDefine(type = ColType.DATETIME)
    @Comment("审计周期起始时间")
    private Date signPeriodStart;

    /**
     * 审计周期结束时间
     */
    @Column("sign_period_end")
    @ColDefine(type = ColType.DATETIME)
    @Comment("审计周期结束时间")
    private Date signPeriodEnd;

    /**
     * 服务器证书ID
     */
    @Column("server_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("服务器证书ID")
    private Long serverCertId;

    /**
     * 服务器证书主体
     */
    @Column("server_subject")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    @Comment("服务器证书主体")
    private String serverSubject;

    /**
     * 操作结果，1-成功；2-失败
     */
    @Column("operate_result")
    @ColDefine(type = ColType.INT)
    @Comment("操作结果，1-成功；2-失败")
    private Integer operateResult;

    /**
     * 周期内审计日志摘要的服务器签名
     */
    @Column("audit_log_sign")
    @ColDefine(type = ColType.TEXT)
    @Comment("周期内审计日志摘要的服务器签名")
    private String auditLogSign;

    /**
     * 周期审计记录的服务器签名
     */
    @Column("server_operator_sign")
    @ColDefine(type = ColType.TEXT)
    @Comment("周期审计记录的服务器签名")
    private String serverOperatorSign;

    /**
     * 操作时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("操作时间")
    private Date operateTime;

    /**
     * Not part of the encoded text; relation rows refer to it through periodLogId.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getSignPeriodStart() {
        return signPeriodStart;
    }

    public void setSignPeriodStart(Date signPeriodStart) {
        this.signPeriodStart = signPeriodStart;
    }

    /**
     * sign_period_end is the column PeriodAuditLogRelationDao reads with MAX to find the last
     * period end.
     */
    public Date getSignPeriodEnd() {
        return signPeriodEnd;
    }

    public void setSignPeriodEnd(Date signPeriodEnd) {
        this.signPeriodEnd = signPeriodEnd;
    }

    public Long getServerCertId() {
        return serverCertId;
    }

    public void setServerCertId(Long serverCertId) {
        this.serverCertId = serverCertId;
    }

    public String getServerSubject() {
        return serverSubject;
    }

    public void setServerSubject(String serverSubject) {
        this.serverSubject = serverSubject;
    }

    public Integer getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(Integer operateResult) {
        this.operateResult = operateResult;
    }

    /**
     * Part of the encoded text, so it has to be set before operatorBase64Encode is called.
     */
    public String getAuditLogSign() {
        return auditLogSign;
    }

    public void setAuditLogSign(String auditLogSign) {
        this.auditLogSign = auditLogSign;
    }

    /**
     * Not part of the encoded text, so filling it in after encoding does not change what was
     * signed.
     */
    public String getServerOperatorSign() {
        return serverOperatorSign;
    }

    public void setServerOperatorSign(String serverOperatorSign) {
        this.serverOperatorSign = serverOperatorSign;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    /**
     * 周期审计记录的Base64编码，服务器对其签名（serverOperatorSign）
     */
    public String operatorBase64Encode() {
        // Unlike the operator text in AuditLogDO, there is no trailing separator after
        // auditLogSign. For example, null start and end, certId 3, subject CN=S, result 1 and sign
        // X give null|null|3|CN=S|1|X before encoding.
        StringBuilder info = new StringBuilder()
                .append(AuditLogDO.formatTime(signPeriodStart)).append(AuditLogDO.SEPARATOR)
                .append(AuditLogDO.formatTime(signPeriodEnd)).append(AuditLogDO.SEPARATOR)
                .append(serverCertId).append(AuditLogDO.SEPARATOR)
                .append(serverSubject).append(AuditLogDO.SEPARATOR)
                .append(operateResult).append(AuditLogDO.SEPARATOR)
                .append(auditLogSign);
        // The same UTF-8 Base64 step that audit logs use, so both kinds of record turn text into
        // bytes the same way.
        return AuditLogDO.base64(info);
    }
}
