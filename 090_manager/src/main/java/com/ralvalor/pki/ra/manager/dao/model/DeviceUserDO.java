/*
 * Maps one row of device_user for the nutz DAO. It holds a device's name, description, number,
 * identity document and remark, with two numeric links, user_id and person_id, and creation and
 * update timestamps. There are only plain getters and setters, with no validation, defaults or
 * checks on the links.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 设备用户表
 */
@Table("device_user")
public class DeviceUserDO {

    @Id
    @Column("id")
    private Long id;

    /**
     * userId and personId are separate id columns. This class only stores them and does not say
     * which records they point to.
     */
    @Column("user_id")
    private Long userId;

    @Column("person_id")
    private Long personId;

    @Column("device_name")
    private String deviceName;

    @Column("device_desc")
    private String deviceDesc;

    /**
     * Document type as an integer code paired with licenseNumber; the code values are defined
     * elsewhere.
     */
    @Column("license_type")
    private Integer licenseType;

    @Column("license_number")
    private String licenseNumber;

    /**
     * The device number is free text; its getter and setter come last in the class, after the
     * timestamp accessors.
     */
    @Column("device_no")
    private String deviceNo;

    @Column("remark")
    private String remark;

    @Column("gmt_create")
    private Timestamp gmtCreate;

    @Column("gmt_update")
    private Timestamp gmtUpdate;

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

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public Integer getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Timestamp getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(Timestamp gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }
}
