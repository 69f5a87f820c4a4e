/*
 * Maps one sub_ca row, holding a subordinate CA's name, contact details and note, to a
 * serializable bean. Its certificates are kept in another table keyed to this row's id. The class
 * has no logic; every value, including both timestamps, must be supplied by the code that saves
 * the row.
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
 * 下级CA客户信息，证书见 sub_ca_cert
 */
@Table("sub_ca")
@Comment("下级CA")
public class SubCaDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key for nutz, referenced by the certificate rows of this CA.
     */
    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * Nothing here makes names unique, so rows are told apart only by id.
     */
    @Column("ca_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("下级CA名称")
    private String caName;

    /**
     * The three contact fields are independent free text; any of them may be null.
     */
    @Column("contact_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("联系人")
    private String contactName;

    @Column("contact_phone")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("联系电话")
    private String contactPhone;

    @Column("contact_email")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("联系邮箱")
    private String contactEmail;

    /**
     * Optional remark.
     */
    @Column("note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("备注")
    private String note;

    /**
     * Not filled by this class. Set both timestamps before saving, or the columns receive null.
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

    public String getCaName() {
        return caName;
    }

    public void setCaName(String caName) {
        this.caName = caName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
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
