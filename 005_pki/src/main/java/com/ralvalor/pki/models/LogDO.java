/*
 * Maps a row of the log table recording one operation. A row holds who performed it (name, user
 * type and id), an operation type code, the client address, a content text, a result code and the
 * operation time, plus creation and modification stamps. The class declares no constructor, so
 * every column is filled through setters after the implicit no-argument constructor. Which table
 * operatorId refers to depends on the value in operatorUserType, and nothing here checks that the
 * two agree. The codes are stored as raw values with no validation.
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

@Table("log")
@Comment("")
public class LogDO implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("")
    private Long id;

    @Column("operator_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作者名称")
    private String operatorName;

    /**
     * The type code is held as a String although its values are digits. Compare it with "1" rather
     * than 1, because Integer 1 never equals the String "1".
     */
    @Column("operator_user_type")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作者类型，1-管理员；2-接口")
    private String operatorUserType;

    /**
     * Read this together with operatorUserType; the same number can name a manager or a device,
     * depending on that field.
     */
    @Column("operator_id")
    @ColDefine(type = ColType.INT)
    @Comment("操作者id，对应管理员表ID或device表ID")
    private Long operatorId;

    /**
     * This is an Integer and may be null; unboxing a null into an int throws NullPointerException.
     */
    @Column("operator_type")
    @ColDefine(type = ColType.INT)
    @Comment("操作类型,对应dic表中的code")
    private Integer operatorType;

    @Column("client_ip")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("客户端ip")
    private String clientIp;

    @Column("operator_content")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("操作者内容")
    private String operatorContent;

    /**
     * Compare results with equals or intValue. Using == on two Integer objects compares references
     * and can be false for equal values outside the small cached range, e.g. 128.
     */
    @Column("operator_result")
    @ColDefine(type = ColType.INT)
    @Comment("操作结果 1-失败 2-成功")
    private Integer operatorResult;

    /**
     * Kept apart from gmtCreate so the instant of the operation and the instant the record was
     * written can differ.
     */
    @Column("operator_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("操作时间")
    private Date operatorTime;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     * Nothing in this class sets or refreshes this; a caller has to set it on every change.
     */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorUserType() {
        return operatorUserType;
    }

    public void setOperatorUserType(String operatorUserType) {
        this.operatorUserType = operatorUserType;
    }

    public Long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
    }

    public Integer getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(Integer operatorType) {
        this.operatorType = operatorType;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getOperatorContent() {
        return operatorContent;
    }

    public void setOperatorContent(String operatorContent) {
        this.operatorContent = operatorContent;
    }

    public Integer getOperatorResult() {
        return operatorResult;
    }

    public void setOperatorResult(Integer operatorResult) {
        this.operatorResult = operatorResult;
    }

    public Date getOperatorTime() {
        // Returns the stored Date itself, so calling setTime on the result also changes this
        // entity.
        return operatorTime;
    }

    public void setOperatorTime(Date operatorTime) {
        this.operatorTime = operatorTime;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    @Override
    public String toString() {
        // Includes clientIp and operatorContent verbatim, so printing the object puts them into
        // whatever log receives it.
        return "LogDO{" +
                "id=" + id +
                ", operatorName='" + operatorName + '\'' +
                ", operatorUserType='" + operatorUserType + '\'' +
                ", operatorId=" + operatorId +
                ", operatorType=" + operatorType +
                ", clientIp='" + clientIp + '\'' +
                ", operatorContent='" + operatorContent + '\'' +
                ", operatorResult=" + operatorResult +
                ", operatorTime=" + operatorTime +
                ", gmtCreate=" + gmtCreate +
                ", gmtModified=" + gmtModified +
                '}';
    }
}
