/*
 * Maps one device_user row to a serializable bean through nutz annotations. It holds a device's
 * identity, network address, contact details and permission level, plus creation and modification
 * times. Certificates point back to a row by its id, so the id must stay stable once certificates
 * reference it. Accessors only move values in and out; there is no validation or defaulting.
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
 * 设备用户信息，证书经 user_cert.device_id 关联
 */
@Table("device_user")
@Comment("设备用户")
public class DeviceUserDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key for nutz. It stays null on a new object until the row is inserted, and other
     * tables use it as device_id.
     */
    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    @Column("device_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("设备名称")
    private String deviceName;

    /**
     * This column and uid carry the same column comment, so two separate columns each describe
     * themselves as the device's unique identifier. Nothing here keeps them equal or unique.
     */
    @Column("device_no")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("设备唯一标识")
    private String deviceNo;

    /**
     * Stored as an INT with no named constants in this class, so the meaning of each number lives
     * with the callers.
     */
    @Column("device_type")
    @ColDefine(type = ColType.INT)
    @Comment("设备类型")
    private Integer deviceType;

    /**
     * Plain text with no format check; an IPv4 or IPv6 string, or anything else, is stored as
     * given.
     */
    @Column("ip")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("设备IP")
    private String ip;

    /**
     * The field name differs from its column. Queries built with Cnd on column names must use
     * dns_name, not domain.
     */
    @Column("dns_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("设备域名")
    private String domain;

    /**
     * The three contact fields are independent free text and may each be null.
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
     * An Integer permission level. No range or meaning is enforced in this class.
     */
    @Column("authority")
    @ColDefine(type = ColType.INT)
    @Comment("设备权限")
    private Integer authority;

    /**
     * See deviceNo: a second identifier column with the same comment, mapped to uid.
     */
    @Column("uid")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("设备唯一标识")
    private String uid;

    @Column("note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("备注")
    private String note;

    /**
     * Nothing in this class fills the two timestamps, so the code that saves the row must set
     * them. The VHSM DAO does the same for its own entity.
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

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Returns the dns_name column value.
     */
    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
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

    public Integer getAuthority() {
        return authority;
    }

    public void setAuthority(Integer authority) {
        this.authority = authority;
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
