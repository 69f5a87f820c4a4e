/*
 * Carries the full detail of one device user, putting device properties and person properties in
 * one flat mutable bean. Setters store arguments unchanged, getters return the stored references,
 * and nothing is validated or derived. Two license pairs coexist as fully separate properties:
 * licenseType/licenseNumber and userLicenseType/userLicenseNumber.
 */
package com.ralvalor.pki.ra.manager.dto;

import java.sql.Timestamp;

/**
 * 设备用户详情
 */
public class DeviceUserDetailsDTO {

    /**
     * personId is the only identifier here; the class has no id or userId field.
     */
    private Long personId;

    private Integer licenseType;

    private String licenseNumber;

    private String deviceName;

    private String deviceDesc;

    private String remark;

    private String userName;

    /**
     * Boxed Integer with no range check: null or any int is stored as given.
     */
    private Integer sex;

    private String address;

    private String email;

    /**
     * Named postCode, whereas OrganUserDTO, PersonUserDTO and UserInfoDTO name it postalCode, so
     * any copy that matches property names will not carry this value to or from those classes.
     */
    private String postCode;

    private String telNumber;

    /**
     * Separate from licenseNumber above: writing one never updates the other, so a caller filling
     * both pairs must set all four fields.
     */
    private String userLicenseNumber;

    private Integer userLicenseType;

    private Integer userType;

    private String systemFlag;

    private Integer status;

    /**
     * gmtCreate and gmtUpdate are independent. Nothing orders them or sets either automatically,
     * and both getters return the same Timestamp instances that were stored.
     */
    private Timestamp gmtCreate;

    private Timestamp gmtUpdate;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public String getUserLicenseNumber() {
        return userLicenseNumber;
    }

    public void setUserLicenseNumber(String userLicenseNumber) {
        this.userLicenseNumber = userLicenseNumber;
    }

    public Integer getUserLicenseType() {
        return userLicenseType;
    }

    public void setUserLicenseType(Integer userLicenseType) {
        this.userLicenseType = userLicenseType;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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
}
