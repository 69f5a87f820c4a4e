/*
 * Carries one device user entry as plain mutable JavaBean properties. Setters store arguments
 * unchanged, getters return the stored references, and no field is validated or derived from
 * another. It holds three separate identifiers, id, userId and personId; none is computed from the
 * others, so each must be set on its own.
 */
package com.ralvalor.pki.ra.manager.dto;

import java.sql.Timestamp;

/**
 * 设备用户列表信息
 */
public class DeviceUserDTO {

    private Long id;

    private Long userId;

    private Long personId;

    private String userName;

    /**
     * Kept as a String with no parsing, so leading zeros and separators survive exactly as set.
     */
    private String telNumber;

    private String systemFlag;

    private String licenseNumber;

    /**
     * Boxed Integer like status below: it is null when unset, and unboxing null throws
     * NullPointerException.
     */
    private Integer licenseType;

    private Timestamp gmtCreate;

    private String deviceName;

    /**
     * systemName sits beside systemFlag with no link between them; setting one never fills in the
     * other.
     */
    private String systemName;

    private Integer status;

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

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public Integer getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    /**
     * Stores the given Timestamp instance itself, and the getter returns it, so mutating that
     * object later changes this DTO's value.
     */
    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
