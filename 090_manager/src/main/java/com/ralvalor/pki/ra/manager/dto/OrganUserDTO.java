/*
 * Carries one organisation user and its associated person in a single flat mutable bean. Setters
 * store arguments unchanged, getters return the stored references, and no field is validated or
 * derived. Two parallel groups exist: unprefixed licenseType, licenseNumber, email, address and
 * postalCode, and person-prefixed versions of each. These are distinct properties, and setting one
 * group never fills the other. Three identifiers, id, userId and personId, are also independent,
 * so each must be set separately.
 */
package com.ralvalor.pki.ra.manager.dto;

import java.sql.Timestamp;

/**
 * 机构用户信息
 */
public class OrganUserDTO {

    /**
     * userId and personId are stored as given; nothing here checks that they belong to the same
     * record as id.
     */
    private Long userId;

    private Long personId;

    private String organNo;

    private String organName;

    /**
     * legalPerson is a plain String, separate from personName below; the two are never linked.
     */
    private String legalPerson;

    private Integer licenseType;

    private String licenseNumber;

    /**
     * status and userType are boxed Integers: they are null when unset, and unboxing null throws
     * NullPointerException.
     */
    private Integer status;

    private Integer userType;

    private String systemFlag;

    private String systemName;

    private Timestamp gmtCreate;

    private String personName;

    /**
     * sex and telNumber have no person-prefixed twin, unlike email, address and postalCode, so
     * this object holds only one value of each.
     */
    private Integer sex;

    private String telNumber;

    private String email;

    private String address;

    /**
     * Spelled postalCode, matching UserInfoDTO and OrganUserInfoDTO, so a copy that matches
     * property names moves it between those classes.
     */
    private String postalCode;

    /**
     * Independent of licenseType above: a caller mapping both groups must set both pairs, since
     * neither is copied into the other.
     */
    private Integer personLicenseType;

    private String personLicenseNumber;

    private String personEmail;

    private String personAddress;

    private String personPostalCode;

    /**
     * OrganUserInfoDTO and UserInfoDTO each carry a remark, but this class has only one. Filling
     * it from both by property name keeps whichever is copied last.
     */
    private String remark;

    /**
     * 机构用户id（organ_user.id）
     */
    private Long id;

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

    public String getOrganNo() {
        return organNo;
    }

    public void setOrganNo(String organNo) {
        this.organNo = organNo;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    /**
     * The Timestamp instance is kept as passed and returned as is, so changing it through setTime
     * afterwards changes this object's value.
     */
    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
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

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Integer getPersonLicenseType() {
        return personLicenseType;
    }

    public void setPersonLicenseType(Integer personLicenseType) {
        this.personLicenseType = personLicenseType;
    }

    public String getPersonLicenseNumber() {
        return personLicenseNumber;
    }

    public void setPersonLicenseNumber(String personLicenseNumber) {
        this.personLicenseNumber = personLicenseNumber;
    }

    public String getPersonEmail() {
        return personEmail;
    }

    public void setPersonEmail(String personEmail) {
        this.personEmail = personEmail;
    }

    public String getPersonAddress() {
        return personAddress;
    }

    public void setPersonAddress(String personAddress) {
        this.personAddress = personAddress;
    }

    public String getPersonPostalCode() {
        return personPostalCode;
    }

    public void setPersonPostalCode(String personPostalCode) {
        this.personPostalCode = personPostalCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
