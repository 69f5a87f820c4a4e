/*
 * Carries organisation-level fields for one organisation user as a mutable bean with no logic:
 * setters store arguments unchanged and getters return them. It has no id field, so it does not
 * itself say which stored record a change applies to. It also has no personal contact fields.
 */
package com.ralvalor.pki.ra.manager.dto;

/**
 * 机构用户信息（保存、修改机构用户时提交，复制到organ_user与base_user）
 */
public class OrganUserInfoDTO {

    /**
     * 机构名称
     */
    private String organName;

    /**
     * 法人代表
     */
    private String legalPerson;

    /**
     * 机构证件类型
     */
    private Integer licenseType;

    /**
     * 机构证件号码
     */
    private String licenseNumber;

    /**
     * 机构地址
     */
    private String address;

    /**
     * 机构邮箱
     */
    private String email;

    /**
     * 机构邮编
     */
    private String postalCode;

    /**
     * 备注
     */
    private String remark;

    /**
     * 所属系统标识
     */
    private String systemFlag;

    /**
     * 所属系统名称（批量导入时）
     */
    private String systemName;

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

    /**
     * Accepts any Integer, including null; no check ties it to licenseNumber.
     */
    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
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

    /**
     * The property name postalCode matches OrganUserDTO's unprefixed property, so a name-matched
     * copy lands it there rather than in personPostalCode.
     */
    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    /**
     * systemFlag and systemName are not linked: setting one leaves the other unchanged, so a
     * caller supplying only systemName leaves systemFlag null.
     */
    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }
}
