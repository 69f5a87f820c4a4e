/*
 * Holds a device user's contact details as a mutable bean, with one getter and one setter per
 * field, and performs no validation, conversion or defaulting of its own.
 */
package com.ralvalor.pki.ra.service.manager.deviceuser.bean;

/**
 * 设备用户的联系人信息（复制到contact_user）
 */
public class UserInfo {

    /**
     * 联系人姓名
     */
    private String personName;

    /**
     * 性别 0-未知 1-男 2-女
     */
    private Integer sex;

    /**
     * 证件类型
     */
    private Integer licenseType;

    /**
     * 证件号码
     */
    private String licenseNumber;

    /**
     * 联系电话
     */
    private String telNumber;

    /**
     * 联系地址
     */
    private String address;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 邮政编码
     */
    private String postalCode;

    /**
     * 备注
     */
    private String remark;

    /**
     * Every getter returns null for a field whose setter was never called, since no field has an
     * initial value.
     */
    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Integer getSex() {
        return sex;
    }

    /**
     * Any Integer is kept unchanged, including null or a value outside 0 to 2; nothing here
     * enforces the documented codes.
     */
    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getLicenseType() {
        return licenseType;
    }

    /**
     * The type code is stored without checking that it matches the kind of number in
     * licenseNumber.
     */
    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    /**
     * The number is kept exactly as passed, with no trimming or format check.
     */
    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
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

    /**
     * No address format check is made here.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Like every setter in this class, it simply overwrites the previous value.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
