/*
 * Maps one row of base_user, the identity record for a personal, organisation or device user. Each
 * row holds the user's number, name, licence type and number, a status code and a system flag.
 * Getters and setters pass values straight through, and toString writes every field into a single
 * line of text.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Default;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 用户基础信息表，主要内容为：
 * 业务系统用户（机构、个人、设备）的记录
 * 记录的内容为基本的身份信息，以及用户关联的基本的状态、标识
 *
 */
@Table("base_user")
public class BaseUserDO {
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * userNo is limited to 32 characters, and no unique index is declared here for either userNo
     * or licenseNumber.
     */
    @Column("user_no")
    @ColDefine(type= ColType.VARCHAR, width = 32, notNull = true)
    @Comment("用户编号(个人用户编号/机构编号/设备编号)")
    private String userNo;

    @Column("user_type")
    @ColDefine(type= ColType.INT, width = 1, notNull = true)
    @Comment("用户类型  1:个人用户  2:机构用户  3:设备用户")
    private Integer userType;

    @Column("user_name")
    @ColDefine(type= ColType.VARCHAR, width = 32, notNull = true)
    @Comment("用户姓名(机构名/设备名称)")
    private String userName;

    /**
     * Nothing in this class checks licenseType against userType; any Integer is accepted, and a
     * null value fails the NOT NULL column at insert.
     */
    @Column("license_type")
    @ColDefine(type= ColType.INT, width = 1, notNull = true)
    @Comment("证件类型 (不同用户类型的证件类型不同)")
    private Integer licenseType;

    @Column("license_number")
    @ColDefine(type= ColType.VARCHAR, width = 32, notNull = true)
    @Comment("唯一证件号(机构编号/设备编号)")
    private String licenseNumber;

    /**
     * The coding differs from AdminCertDO's certStatus: there 0 means pending and 1 normal, while
     * here 0 means normal and 1 revoked.
     */
    @Column("status")
    @ColDefine(type= ColType.INT, width = 1, notNull = true)
    @Comment("状态  0:正常  1:已撤销")
    private Integer status;

    @Column("gmt_create")
    @ColDefine(type= ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    @Column("gmt_update")
    @ColDefine(type= ColType.DATETIME, notNull = true)
    @Comment("更新时间")
    private Timestamp gmtUpdate;

    @Column("system_flag")
    @ColDefine(type= ColType.VARCHAR, width = 20)
    @Comment("系统标识")
    @Default("RA")
    private String systemFlag;


    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    /**
     * Null fields print as the text null through string concatenation; a user with userNo U1 and
     * no name prints as userNo='U1', userName='null'. The full licence number and name appear in
     * the output, so anything that logs this object writes both values out.
     */
    @Override
    public String toString() {
        return "BaseUserDO{" +
                "id=" + id +
                ", userNo='" + userNo + '\'' +
                ", userType=" + userType +
                ", userName='" + userName + '\'' +
                ", licenseType=" + licenseType +
                ", licenseNumber='" + licenseNumber + '\'' +
                ", status=" + status +
                ", gmtCreate=" + gmtCreate +
                ", gmtUpdate=" + gmtUpdate +
                ", systemFlag='" + systemFlag + '\'' +
                '}';
    }
}
