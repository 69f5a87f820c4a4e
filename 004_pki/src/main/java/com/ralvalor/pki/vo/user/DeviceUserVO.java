/*
 * Holds a device user's record: ID, name, unique device identifier, device type, network address,
 * domain, contact details and a note. Every field is a wrapper or String, so each can be null, and
 * none is checked here.
 */
package com.ralvalor.pki.vo.user;

/**
 * 设备用户信息
 */
public class DeviceUserVO {

    /** 设备用户ID */
    private Long id;

    /** 设备名称 */
    private String deviceName;

    /** 设备唯一标识 */
    private String deviceNo;

    /** 设备类型 */
    private Integer deviceType;

    /** 设备IP */
    private String ip;

    /** 设备域名 */
    private String domain;

    /** 联系人 */
    private String contactName;

    /** 联系电话 */
    private String contactPhone;

    /** 联系邮箱 */
    private String contactEmail;

    /** 备注 */
    private String note;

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

    /**
     * The field comment calls this identifier unique, but uniqueness is not enforced in this
     * class.
     */
    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    /**
     * An integer code; which values are allowed and what they mean is not defined here.
     */
    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getIp() {
        return ip;
    }

    /**
     * The IP and the domain below are free-form strings with no format check.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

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

    /**
     * The email is stored as given, with no format check.
     */
    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
