/*
 * Maps one third_app_info row, describing an outside application by name, address and contact
 * details, to a serializable bean. The application's certificates are kept in another table keyed
 * to this row's id. Unlike sub_ca, this table has no note column. All values come from callers,
 * with no defaults or checks.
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
 * 第三方应用信息，证书见 third_app_info_cert
 */
@Table("third_app_info")
@Comment("第三方应用")
public class ThirdAppInfoDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key for nutz, used by the application's certificate rows.
     */
    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * Not checked for uniqueness here, so two applications may share a name.
     */
    @Column("app_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("应用名称")
    private String appName;

    /**
     * Plain text with no format check. The address an application connects from is compared
     * against this only where some other code reads it.
     */
    @Column("ip")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("应用IP")
    private String ip;

    /**
     * The three contact fields are free text and each may be null.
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
     * Nothing here fills the timestamps; the saving code must set both, or they are stored as
     * null.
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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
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
