/*
 * Maps one row of the user_double_code table, which pairs a user id with a certificate
 * verification code, a usage flag, and creation and modification times. The constructors fill only
 * the user and the code, plus the flag when it is given, and leave id and both times null for Nutz
 * or the caller to set.
 */
package com.ralvalor.pki.models;

import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * @Description: 用户两码表
 */
@Table("user_double_code")
@Comment("用户两码表")
public class UserDoubleCodeDo {

    @Id
    @Column("id")
    @Comment("主键id")
    private Long id;


    @Column("user_id")
    @ColDefine(type = ColType.INT, width = 60)
    @Comment("用户表id")
    private Long userId;


    @Column("cert_verify_code")
    @ColDefine(type = ColType.VARCHAR, width = 60)
    @Comment("证书验证码")
    private String certVerifyCode;

    @Column("is_use")
    @ColDefine(type = ColType.INT, width = 60)
    @Comment("使用使用")
    private Integer isUse;


    /**
     * The Java names createTime and updateTime differ from their column names gmt_create and
     * gmt_modified, so hand-written SQL against this table must use the column names.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date createTime;

    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("更新时间")
    private Date updateTime;

    /**
     * Declaring the other constructors removes Java's implicit no-argument one, so this explicit
     * one keeps the no-argument form available for Nutz when it builds objects from query rows.
     */
    public UserDoubleCodeDo() {
    }

    /**
     * Leaves isUse null; use the three-argument form when the flag must be set at creation.
     */
    public UserDoubleCodeDo(Long userId, String certVerifyCode) {
        this.userId = userId;
        this.certVerifyCode = certVerifyCode;
    }

    public UserDoubleCodeDo(Long userId, String certVerifyCode, Integer isUse) {
        this.userId = userId;
        this.certVerifyCode = certVerifyCode;
        this.isUse = isUse;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getCertVerifyCode() {
        return certVerifyCode;
    }

    public void setCertVerifyCode(String certVerifyCode) {
        this.certVerifyCode = certVerifyCode;
    }

    public Integer getIsUse() {
        return isUse;
    }

    public void setIsUse(Integer isUse) {
        this.isUse = isUse;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
