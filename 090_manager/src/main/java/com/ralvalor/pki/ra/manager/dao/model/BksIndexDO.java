/*
 * Maps one row of the bks_index table to a Java object for Nutz Dao. Each row pairs a numeric key
 * index with its private-key access code and a signing certificate serial number. Fields bind to
 * columns by name, and @ColDefine gives the column types Nutz uses when it creates the table from
 * this class. Accessors read and write fields directly, with no validation.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.io.Serializable;
import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("bks_index")
public class BksIndexDO implements Serializable {
    /**
     * A fixed serial version stops Java serialization from deriving one from the class shape, so
     * the UID stays 1 even when fields are added or removed.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 【主键】id
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * 【字段】bks_index
     */
    @Column("bks_index")
    @ColDefine(type = ColType.INT, width = 4)
    @Comment("秘钥索引")
    private Integer bksIndex;

    /**
     * 【字段】bks_password
     */
    @Column("bks_password")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    @Comment("私钥访问控制码")
    private String bksPassword;

    /**
     * 【字段】sign_sn
     */
    @Column("sign_sn")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    @Comment("签名证书SN")
    private String signSn;

    /**
     * 【字段】gmt_create
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    /**
     * 【字段】gmt_modified
     */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("更新时间")
    private Timestamp gmtModified;

    /**
     * 获取 【主键】id
     */
    public Long getId() {
        return id;
    }

    /**
     * 设置 【主键】id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 获取 【字段】bks_index
     */
    public Integer getBksIndex() {
        return bksIndex;
    }

    /**
     * 设置 【字段】bks_index
     */
    public void setBksIndex(Integer bksIndex) {
        this.bksIndex = bksIndex;
    }

    /**
     * 获取 【字段】bks_password
     */
    public String getBksPassword() {
        // Returns the access code as stored, unmasked; only toString hides it.
        return bksPassword;
    }

    /**
     * 设置 【字段】bks_password
     */
    public void setBksPassword(String bksPassword) {
        // The column is declared VARCHAR(20), so a 21-character code would not fit in a table
        // created from these definitions.
        this.bksPassword = bksPassword;
    }

    /**
     * 获取 【字段】sign_sn
     */
    public String getSignSn() {
        return signSn;
    }

    /**
     * 设置 【字段】sign_sn
     */
    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    /**
     * 获取 【字段】gmt_create
     */
    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    /**
     * 设置 【字段】gmt_create
     */
    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * 获取 【字段】gmt_modified
     */
    public Timestamp getGmtModified() {
        return gmtModified;
    }

    /**
     * 设置 【字段】gmt_modified
     */
    public void setGmtModified(Timestamp gmtModified) {
        this.gmtModified = gmtModified;
    }

    @Override
    public String toString() {
        // Prints every field except the password, which is replaced by a fixed '***'. Logs or
        // exception text that print this object therefore never show the access code.
        return "BksIndexDO{" +
                "id=" + id +
                ", bksIndex=" + bksIndex +
                ", bksPassword='***'" +
                ", signSn='" + signSn + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", gmtModified=" + gmtModified +
                '}';
    }
}
