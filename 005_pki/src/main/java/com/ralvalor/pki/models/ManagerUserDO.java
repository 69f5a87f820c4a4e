/*
 * Maps one manager_user row, an administrator account, to a serializable bean. It links the
 * account to a role by roleId and to a card by cardNo, and stores the password column as a string.
 * No hashing or validation happens here.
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
 * 管理员账号，证书经 manager_user_cert 关联
 */
@Table("manager_user")
@Comment("管理员")
public class ManagerUserDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key for nutz, which links this account to its certificate rows.
     */
    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * The column is user_name, while PersonUserDO maps a similar field to username, so queries on
     * the two tables need different column names.
     */
    @Column("user_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("管理员名称")
    private String userName;

    /**
     * Stored exactly as set. The digest must be computed before setPassword is called, because
     * this class does no hashing.
     */
    @Column("password")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("登录口令（加盐迭代摘要）")
    private String password;

    /**
     * Holds a RoleDO id. There is no foreign-key mapping here, so deleting a role leaves this
     * value pointing at nothing unless callers handle it.
     */
    @Column("role_id")
    @ColDefine(type = ColType.INT)
    @Comment("角色ID")
    private Long roleId;

    /**
     * Free text, not checked for uniqueness across accounts in this class.
     */
    @Column("card_no")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("管理员卡号")
    private String cardNo;

    /**
     * Both timestamps must be set by the code that saves the account; nothing here fills them.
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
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
