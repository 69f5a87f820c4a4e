/*
 * Maps one row of person_user for the nutz DAO. It holds a person's number, name, sex, identity
 * document, contact details, company name and address, remark and user type, linked through
 * user_id, with creation and update timestamps. Three more fields, status, systemFlag and
 * systemName, have no @Column annotation, unlike every other field here. There are only plain
 * getters and setters with no validation.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 个人用户表
 */
@Table("person_user")
public class PersonUserDO {

    @Id
    @Column("id")
    private Long id;

    @Column("user_id")
    private Long userId;

    /**
     * Person number kept as text, separate from the numeric id and from the document number.
     */
    @Column("person_no")
    private String personNo;

    @Column("person_name")
    private String personName;

    @Column("sex")
    private Integer sex;

    /**
     * Document type as an integer code, read together with licenseNumber. The code values are not
     * defined in this class.
     */
    @Column("license_type")
    private Integer licenseType;

    @Column("license_number")
    private String licenseNumber;

    @Column("tel_number")
    private String telNumber;

    @Column("address")
    private String address;

    @Column("email")
    private String email;

    @Column("postal_code")
    private String postalCode;

    /**
     * Company name and address are free text about the person's employer. This class has no link
     * to any company record.
     */
    @Column("company_name")
    private String companyName;

    @Column("company_address")
    private String companyAddress;

    @Column("remark")
    private String remark;

    /**
     * Integer user type. Its allowed values are not defined in this class.
     */
    @Column("person_user_type")
    private Integer personUserType;

    @Column("gmt_create")
    private Timestamp gmtCreate;

    @Column("gmt_update")
    private Timestamp gmtUpdate;

    private Integer status;

    private String systemFlag;

    private String systemName;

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

    public String getPersonNo() {
        return personNo;
    }

    public void setPersonNo(String personNo) {
        this.personNo = personNo;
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

    public Integer getPersonUserType() {
        return personUserType;
    }

    public void setPersonUserType(Integer personUserType) {
        this.personUserType = personUserType;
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

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }
}
