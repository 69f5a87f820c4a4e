/*
 * Carries the detail view of one person user as a mutable bean with no logic: each setter stores
 * its argument unchanged and each getter returns it. Every property here also exists on
 * PersonUserDTO, so a name-matched copy from that class has a source for each field. Copying the
 * other way leaves userId, systemName and personNo null.
 */
package com.ralvalor.pki.ra.manager.dto;

import java.sql.Timestamp;

/**
 * 个人用户详情
 */
public class PersonUserDetailsDTO {

    /**
     * id is the only identifier here; there is no userId, so a caller that needs it must get it
     * from another object.
     */
    private Long id;

    private String personName;

    private Integer sex;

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
     * Boxed Integer with no range check: null or any int is stored as given.
     */
    private Integer status;

    private String systemFlag;

    private Timestamp gmtCreate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    /**
     * Stores the caller's Timestamp instance, and getGmtCreate returns that same object, so
     * mutating it through setTime changes this object's value.
     */
    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
}
