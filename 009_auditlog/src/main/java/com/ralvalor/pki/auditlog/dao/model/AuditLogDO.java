/*
 * Maps audit_log rows through Nutz annotations and builds the text a server signs for each log.
 * operatorInfo joins the operator fields with "|" and ends with a trailing separator, so
 * operatorWithAuditInfoBase64Encode can append the audit fields directly. Both methods then encode
 * the result as UTF-8 Base64. formatTime and base64 are package-level so that PeriodAuditLogDO
 * builds its own text the same way. Any change to the field order, the separator or the time
 * pattern changes the encoded text, and signatures made over the old text would then no longer
 * match.
 */
package com.ralvalor.pki.auditlog.dao.model;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 审计日志
 */
@Table("audit_log")
@Comment("审计日志")
public class AuditLogDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 签名原文中各字段的分隔符 */
    static final String SEPARATOR = "|";

    /** 签名原文中时间的格式 */
    static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 主键、自增
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * 操作员证书主体
     */
    @Column("operator_subject")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    @Comment("操作员证书主体")
    private String operatorSubject;

    /**
     * 操作员证书序列号
     */
    @Column("operator_sn")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    @Comment("操作员证书序列号")
    private String operatorSn;

    /**
     * 操作员证书ID
     */
    @Column("operator_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("操作员证书ID")
    private Long operatorCertId;

    /**
     * 操作类型，对应字典表code`audit_log_operator_type`字段
     */
    @Column("operator_type")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Comment("操作类型，对应字典表code`audit_log_operator_type`字段")
    private String operatorType;

    /**
     * 操作客户端IP
     */
    @Column("operate_client_ip")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    @Comment("操作客户端IP")
    private String operateClientIp;

    /**
     * 操作内容
     */
    @Column("operate_content")
    @ColDefine(type = ColType.TEXT)
    @Comment("操作内容")
    private String operateContent;

    /**
     * 操作修改明细
     */
    @Column("operate_modify_detail")
    @ColDefine(type = ColType.TEXT)
    @Comment("操作修改明细")
    private String operateModifyDetail;

    /**
     * 操作结果，1-成功；2-失败
     */
    @Column("operate_result")
    @ColDefine(type = ColType.INT)
    @Comment("操作结果，1-成功；2-失败")
    private Integer operateResult;

    /**
     * 操作员签名
     */
    @Column("operate_sign")
    @ColDefine(type = ColType.TEXT)
    @Comment("操作员签名")
    private String operateSign;

    /**
     * 操作时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("操作时间")
    private Date operateTime;

    /**
     * 是否审核，1-未审核；2-已审核
     */
    @Column("is_audit")
    @ColDefine(type = ColType.INT)
    @Comment("是否审核，1-未审核；2-已审核")
    private Integer isAudit;

    /**
     * 审核时是否验签通过，1-是；2-否
     */
    @Column("is_verify")
    @ColDefine(type = ColType.INT)
    @Comment("审核时是否验签通过，1-是；2-否")
    private Integer isVerify;

    /**
     * 审计员证书主体
     */
    @Column("audit_subject")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    @Comment("审计员证书主体")
    private String auditSubject;

    /**
     * 审计员证书序列号
     */
    @Column("audit_sn")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    @Comment("审计员证书序列号")
    private String auditSn;

    /**
     * 审计员证书ID
     */
    @Column("audit_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("审计员证书ID")
    private Long auditCertId;

    /**
     * 审计客户端IP
     */
    @Column("audit_client_ip")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    @Comment("审计客户端IP")
    private String auditClientIp;

    /**
     * 审核备注
     */
    @Column("audit_note")
    @ColDefine(type = ColType.VARCHAR, width = 1024)
    @Comment("审核备注")
    private String auditNote;

    /**
     * 审计员签名
     */
    @Column("audit_sign")
    @ColDefine(type = ColType.TEXT)
    @Comment("审计员签名")
    private String auditSign;

    /**
     * 审核时间
     */
    @Column("audit_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("审核时间")
    private Date auditTime;

    /**
     * 服务器证书ID
     */
    @Column("server_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("服务器证书ID")
    private Long serverCertId;

    /**
     * 服务器签名
     */
    @Column("server_sign")
    @ColDefine(type = ColType.TEXT)
    @Comment("服务器签名")
    private String serverSign;

    /**
     * id is not part of either encoded text, so a row encodes the same before and after the
     * database assigns its id.
     */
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

    public String getOperatorSn() {
        return operatorSn;
    }

    public void setOperatorSn(String operatorSn) {
        this.operatorSn = operatorSn;
    }

    public Long getOperatorCertId() {
        return operatorCertId;
    }

    public void setOperatorCertId(Long operatorCertId) {
        this.operatorCertId = operatorCertId;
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

    public String getOperateContent() {
        return operateContent;
    }

    public void setOperateContent(String operateContent) {
        this.operateContent = operateContent;
    }

    public String getOperateModifyDetail() {
        return operateModifyDetail;
    }

    public void setOperateModifyDetail(String operateModifyDetail) {
        this.operateModifyDetail = operateModifyDetail;
    }

    public Integer getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(Integer operateResult) {
        this.operateResult = operateResult;
    }

    public String getOperateSign() {
        return operateSign;
    }

    public void setOperateSign(String operateSign) {
        this.operateSign = operateSign;
    }

    /**
     * The encoded text keeps this time only to the second, through formatTime.
     */
    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    public Integer getIsAudit() {
        return isAudit;
    }

    public void setIsAudit(Integer isAudit) {
        this.isAudit = isAudit;
    }

    /**
     * Not part of either encoded text, so updating it after signing does not change what was
     * encoded.
     */
    public Integer getIsVerify() {
        return isVerify;
    }

    public void setIsVerify(Integer isVerify) {
        this.isVerify = isVerify;
    }

    public String getAuditSubject() {
        return auditSubject;
    }

    public void setAuditSubject(String auditSubject) {
        this.auditSubject = auditSubject;
    }

    public String getAuditSn() {
        return auditSn;
    }

    public void setAuditSn(String auditSn) {
        this.auditSn = auditSn;
    }

    public Long getAuditCertId() {
        return auditCertId;
    }

    public void setAuditCertId(Long auditCertId) {
        this.auditCertId = auditCertId;
    }

    public String getAuditClientIp() {
        return auditClientIp;
    }

    public void setAuditClientIp(String auditClientIp) {
        this.auditClientIp = auditClientIp;
    }

    public String getAuditNote() {
        return auditNote;
    }

    public void setAuditNote(String auditNote) {
        this.auditNote = auditNote;
    }

    public String getAuditSign() {
        return auditSign;
    }

    public void setAuditSign(String auditSign) {
        this.auditSign = auditSign;
    }

    public Date getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(Date auditTime) {
        this.auditTime = auditTime;
    }

    public Long getServerCertId() {
        return serverCertId;
    }

    public void setServerCertId(Long serverCertId) {
        this.serverCertId = serverCertId;
    }

    /**
     * Left out of both encoded texts, so storing the server signature does not alter the text it
     * was made over.
     */
    public String getServerSign() {
        return serverSign;
    }

    public void setServerSign(String serverSign) {
        this.serverSign = serverSign;
    }

    /**
     * 操作员操作信息的Base64编码，服务器对其签名（未审核的日志）
     */
    public String operatorBase64Encode() {
        // Covers only the operator fields, operateSign and operateTime. The audit fields, id,
        // isVerify, serverCertId and serverSign are left out, so setting them later does not
        // change this text.
        return base64(operatorInfo());
    }

    /**
     * 操作员操作信息连同审核信息的Base64编码，服务器对其签名（已审核的日志）
     */
    public String operatorWithAuditInfoBase64Encode() {
        // Starts from the operator text, which already ends in a separator, so no extra "|" is
        // needed before auditSubject.
        StringBuilder info = operatorInfo();
        // The audit fields follow in a fixed order and isAudit comes last with no trailing
        // separator. A null field is written as the four letters null, as StringBuilder does for
        // null references, so an unset field and one holding the text null encode the same.
        info.append(auditSubject).append(SEPARATOR)
                .append(auditSn).append(SEPARATOR)
                .append(auditCertId).append(SEPARATOR)
                .append(auditClientIp).append(SEPARATOR)
                .append(auditNote).append(SEPARATOR)
                .append(auditSign).append(SEPARATOR)
                .append(formatTime(auditTime)).append(SEPARATOR)
                .append(isAudit);
        // The result is Base64 text, not a signature; the caller does the signing.
        return base64(info);
    }

    /**
     * 操作员操作信息：时间精确到秒，与库中保存的一致
     */
    private StringBuilder operatorInfo() {
        // Each value is appended in its string form: numbers in decimal, null as null. For
        // example, subject A, sn B, certId 7 and every other field null give
        // A|B|7|null|null|null|null|null|null|null| with the trailing separator kept.
        return new StringBuilder()
                .append(operatorSubject).append(SEPARATOR)
                .append(operatorSn).append(SEPARATOR)
                .append(operatorCertId).append(SEPARATOR)
                .append(operatorType).append(SEPARATOR)
                .append(operateClientIp).append(SEPARATOR)
                .append(operateContent).append(SEPARATOR)
                .append(operateModifyDetail).append(SEPARATOR)
                .append(operateResult).append(SEPARATOR)
                .append(operateSign).append(SEPARATOR)
                .append(formatTime(operateTime)).append(SEPARATOR);
    }

    static String formatTime(Date time) {
        // A new SimpleDateFormat is created on each call because instances are not thread-safe. It
        // formats in the JVM default time zone and drops milliseconds. A null time returns null,
        // which the caller's append then writes as null.
        return null == time ? null : new SimpleDateFormat(TIME_PATTERN).format(time);
    }

    static String base64(CharSequence info) {
        // Encodes the UTF-8 bytes, so non-ASCII text such as Chinese subjects encodes the same
        // whatever the platform charset is; for example a|b becomes YXxi.
        return Base64.getEncoder().encodeToString(info.toString().getBytes(StandardCharsets.UTF_8));
    }
}
