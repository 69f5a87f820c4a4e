/*
 * Carries the device half of a registration and starts userType at 3 and status at 0, so objects
 * built by DeviceUtils.format, which never calls those two setters, still carry both values.
 */
package com.ralvalor.pki.ra.service.manager.deviceuser.bean;

/**
 * 设备用户信息（复制到base_user与device_user）
 */
public class DeviceUserInfo {

    /**
     * 设备名称
     */
    private String userName;

    /**
     * 设备标识类型
     */
    private Integer licenseType;

    /**
     * 设备唯一标识
     */
    private String licenseNumber;

    /**
     * 设备描述
     */
    private String deviceDesc;

    /**
     * 设备编号
     */
    private String userNo;

    /**
     * 所属系统标识
     */
    private String systemFlag;

    /**
     * 所属系统名称（批量导入时）
     */
    private String systemName;

    /**
     * 用户类型，设备用户为3
     */
    private Integer userType = 3;

    /**
     * 用户状态，新注册为0
     */
    private Integer status = 0;

    /**
     * DeviceUtils.format fills this from column 0 of an import row, so here it holds the device's
     * name, while the contact's name goes to UserInfo.personName instead.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Holds the id of the DeviceTypeEnum entry whose text matched the imported cell; it is null
     * when no entry matched.
     */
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

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public String getSystemName() {
        return systemName;
    }

    /**
     * The import path sets only this name, from column 13, and leaves systemFlag null.
     */
    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public Integer getUserType() {
        return userType;
    }

    /**
     * Replaces the default of 3; no check limits which value a caller may set.
     */
    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
