/*
 * Maps one row of xdja_log_audit to a serializable bean through nutz annotations. Each private
 * field is bound to its column by @Column and exposed through a plain getter and setter, with no
 * logic of its own.
 */
package com.ralvalor.pki.models;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 设备注册认证审计日志，user 为设备卡号或证书序列号
 */
@Table("xdja_log_audit")
@Comment("设备认证审计日志")
public class AuditLogDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Marked as the primary key for nutz, so inserts leave it null and reads fill it.
     */
    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * One column holds either kind of identifier, so the value alone does not say whether it is a
     * card number or a serial number.
     */
    @Column("user")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("卡号或证书序列号")
    private String user;

    /**
     * Free text, not checked against any list here. AuditLogQuery.type filters on these values.
     */
    @Column("code")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("动作编码")
    private String code;

    @Column("content")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("日志内容")
    private String content;

    /**
     * Nothing here restricts the value to the two documented codes; any Integer, including null,
     * is stored as given.
     */
    @Column("result")
    @ColDefine(type = ColType.INT)
    @Comment("结果，1-失败；2-成功")
    private Integer result;

    /**
     * Set by whoever writes the log entry. No default is applied in this class.
     */
    @Column("time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("发生时间")
    private Date time;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
