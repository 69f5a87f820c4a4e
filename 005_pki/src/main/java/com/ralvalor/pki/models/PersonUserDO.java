/*
 * Maps one person_user row, a person who can hold certificates, to a serializable bean. It stores
 * identity, contact and employer details, a uid and timestamps, all as given by callers.
 * Certificate rows point back to a person by this row's id, so the id must not change once
 * certificates refer to it.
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
 * 个人用户信息，证书经 user_cert.user_id 关联
 */
@Table("person_user")
@Comment("个人用户")
public class PersonUserDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key for nutz, used as user_id by the certificate table.
     */
    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * The column here is username, unlike manager_user's user_name, so queries on the two tables
     * need different column names.
     */
    @Column("username")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("用户姓名")
    private String username;

    /**
     * Kept as text, so leading zeros and letters survive. No format check is done here.
     */
    @Column("identity_no")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证件号码")
    private String identityNo;

    /**
     * Phone and email are plain text with no validation and may be null.
     */
    @Column("phone")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("手机号码")
    private String phone;

    @Column("email")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("邮箱")
    private String email;

    /**
     * Free text with no link to any other table, so the same employer can appear under different
     * spellings.
     */
    @Column("company_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("单位名称")
    private String companyName;

    /**
     * Separate from the numeric id. Nothing here generates it or makes it unique, so callers must
     * supply it.
     */
    @Column("uid")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("用户唯一标识")
    private String uid;

    /**
     * Optional free-form remark.
     */
    @Column("note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("备注")
    private String note;

    /**
     * Neither timestamp is filled by this class; the saving code must set both, as the VHSM DAO
     * does for its entity.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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
}
