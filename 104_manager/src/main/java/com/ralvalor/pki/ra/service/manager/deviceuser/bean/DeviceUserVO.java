/*
 * Flattens one device user and its contact person into a single object for display, with the
 * creation time kept as text. Every field is a wrapper type or a string, so anything not copied in
 * stays null rather than zero, and callers that unbox sex, status or the type fields must allow
 * for that.
 */
package com.ralvalor.pki.ra.service.manager.deviceuser.bean;

/**
 * 设备用户展示对象（由DeviceUserDTO或DeviceUserDetailsDTO复制，个人信息已解密，时间为字符串）
 */
public class DeviceUserVO {

    /**
     * id, userId and personId are independent fields; none is derived from another here, so a copy
     * must fill each one.
     */
    private Long id;

    private Long userId;

    private Long personId;

    /**
     * The device's name lives here, while userName below is the contact's name; DeviceUserInfo
     * uses userName for the device instead, so the two classes cannot be mapped by matching names
     * for this value.
     */
    private String deviceName;

    private String deviceDesc;

    /**
     * Device identifier type, matching DeviceUserInfo.licenseType; the contact's document type is
     * kept apart in userLicenseType.
     */
    private Integer licenseType;

    /**
     * 设备唯一标识
     */
    private String licenseNumber;

    private String remark;

    /**
     * 联系人姓名
     */
    private String userName;

    /**
     * When the data came through DeviceUtils.format this is 1 for 男, 2 for 女 and 0 for any other
     * text.
     */
    private Integer sex;

    private String address;

    private String email;

    /**
     * Spelt postCode, whereas UserInfo and PersonUserVO use postalCode, so a mapping by property
     * name leaves it unset.
     */
    private String postCode;

    private String telNumber;

    /**
     * 联系人证件号码
     */
    private String userLicenseNumber;

    /**
     * 联系人证件类型
     */
    private Integer userLicenseType;

    /**
     * Null unless copied in; DeviceUserInfo is the class that starts device users at 3.
     */
    private Integer userType;

    /**
     * systemFlag and systemName are separate strings, and either can be present without the other.
     */
    private String systemFlag;

    /**
     * 所属系统名称
     */
    private String systemName;

    private Integer status;

    /**
     * 创建时间 yyyy-MM-dd HH:mm:ss
     */
    private String gmtCreate;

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

    /**
     * Already formatted text with no time zone; it sorts correctly as a string only because the
     * pattern runs from year down to second.
     */
    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
}
