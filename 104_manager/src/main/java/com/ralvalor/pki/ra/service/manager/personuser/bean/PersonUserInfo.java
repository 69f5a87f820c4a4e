/*
 * Holds the few identity fields of a person user: name, sex, document type and number, and owning
 * system; all are nullable wrappers or strings, so a new object has every field null.
 */
package com.ralvalor.pki.ra.service.manager.personuser.bean;
/**
 * 个人用户信息
 */
public class PersonUserInfo {

    private Integer sex;

    private String licenseNumber;

    /**
     * Document type as a numeric id, the same form that the PersonUserTypeEnum lookup returns in
     * DeviceUtils.
     */
    private Integer licenseType;

    private String systemFlag;

    private String personName;

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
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

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }
}
