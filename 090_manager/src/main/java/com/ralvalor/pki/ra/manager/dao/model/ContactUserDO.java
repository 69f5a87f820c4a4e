/*
 * Maps one row of contact_user for the nutz DAO. It holds a contact's name, sex, identity
 * document, phone, address, email, postal code and remark, and links to an owner through user_id.
 * It also has creation and update timestamps. There are only plain getters and setters with no
 * validation, so any limit on length, format or required fields must come from the table or the
 * callers.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 联系人表（设备用户的联系人）
 */
@Table("contact_user")
public class ContactUserDO {

    @Id
    @Column("id")
    private Long id;

    /**
     * Refers to another record by its numeric id. Nothing in this class checks that the referenced
     * record exists.
     */
    @Column("user_id")
    private Long userId;

    @Column("person_name")
    private String personName;

    /**
     * Stored as an integer code; this class does not define what the codes mean.
     */
    @Column("sex")
    private Integer sex;

    /**
     * Identity document type as an integer code, read together with licenseNumber. This class does
     * not define the code values.
     */
    @Column("license_type")
    private Integer licenseType;

    /**
     * Document number kept as text, so leading zeros and letters survive.
     */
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

    @Column("remark")
    private String remark;

    @Column("gmt_create")
    private Timestamp gmtCreate;

    /**
     * This table uses gmt_update where config_file and function use gmt_modified, so check
     * timestamp column names table by table when writing queries.
     */
    @Column("gmt_update")
    private Timestamp gmtUpdate;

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
