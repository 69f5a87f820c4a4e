/*
 * Maps one row of the organ_user table for Nutz Dao, describing an organisation account. It links
 * to a user row through userId and to a contact person row through personId. It also carries the
 * organisation's number, name, legal representative, licence document and contact details. Each
 * column's SQL type, width and nullability come from @ColDefine, and every column other than id,
 * postalCode and remark is declared not null. The accessors store and return values as given
 * without validation, so coded values such as licenseType and all length limits are left to
 * callers and the database.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 机构用户表
 */
@Table("organ_user")
public class OrganUserDO {

    /**
     * 主键id
     */
    @Id
    @Column("id")
    @Comment("主键id")
    private Long id;

    /**
     * 关联用户id
     */
    @Column("user_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("关联用户id")
    private Long userId;

    /**
     * 联系人id
     */
    @Column("person_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("联系人id")
    private Long personId;

    /**
     * 机构编号
     */
    @Column("organ_no")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("机构编号")
    private String organNo;

    /**
     * 机构名称
     */
    @Column("organ_name")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("机构名称")
    private String organName;

    /**
     * 法人代表
     */
    @Column("legal_person")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("法人代表")
    private String legalPerson;

    /**
     * 证件类型
     */
    @Column("license_type")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("证件类型  1:工商登记证  2:组织机构代码  3:税务登记证  4:其他")
    private Integer licenseType;

    /**
     * 证件号码
     */
    @Column("license_number")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("证件号码")
    private String licenseNumber;

    /**
     * 联系地址
     */
    @Column("address")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("联系地址")
    private String address;

    /**
     * 邮箱地址
     */
    @Column("email")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("邮箱地址")
    private String email;

    /**
     * 邮政编码
     */
    @Column("postal_code")
    @ColDefine(type = ColType.VARCHAR, width = 6)
    @Comment("邮政编码")
    private String postalCode;

    /**
     * 备注信息
     */
    @Column("remark")
    @ColDefine(type = ColType.VARCHAR, width = 1024)
    @Comment("备注信息")
    private String remark;

    /**
     * 创建时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    /**
     * 更新时间
     */
    @Column("gmt_update")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("更新时间")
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

    /**
     * Links this organisation to its user row. The column is not null, so a record without it
     * cannot be inserted.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getPersonId() {
        return personId;
    }

    /**
     * Points at the contact person row, and is required just like userId.
     */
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

    /**
     * Expects one of the codes 1 to 4 listed in the column comment. Any other integer is stored
     * unchanged, since nothing here checks it.
     */
    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    /**
     * The number is kept as text up to 32 characters, so leading zeros survive.
     */
    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The address column is only 32 characters wide. A longer value is not shortened here, and the
     * limit applies only when the row is written.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Required and limited to 32 characters, like the address. No format check is made on the
     * value.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Optional column six characters wide, enough for a six-digit code, and it accepts null.
     */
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

    /**
     * Neither timestamp is set by this class. Callers must fill both before insert, since the
     * columns are not null.
     */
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
