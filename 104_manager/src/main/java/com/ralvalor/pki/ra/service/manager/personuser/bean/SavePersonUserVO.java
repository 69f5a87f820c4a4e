/*
 * Carries the editable fields of a person user for a save request. Compared with PersonUserVO it
 * has no userId, personNo, status or creation time, so those cannot be set through this object; id
 * comes last and, like every field, stays null until set.
 */
package com.ralvalor.pki.ra.service.manager.personuser.bean;
/**
 * 保存个人用户信息
 */
public class SavePersonUserVO {

    /**
     * Field names match PersonUserVO, including postalCode, so values copy between the two by
     * name.
     */
    private String personName;

    /**
     * Integer, so an omitted sex stays null instead of defaulting to 0.
     */
    private Integer sex;

    /**
     * Document type and number are sent as separate values; nothing here checks that they agree.
     */
    private Integer licenseType;

    private String licenseNumber;

    private String telNumber;

    private String address;

    private String email;

    private String postalCode;

    private String companyName;

    private String companyAddress;

    private String remark;

    /**
     * Both systemName and systemFlag can be given; this class does not keep them consistent.
     */
    private String systemName;

    private String systemFlag;

    /**
     * A Long rather than long, so an unset id is null instead of 0.
     */
    private Long id;

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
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

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
