/*
 * Maps one row of the scep_device table to a Java object for the Nutz DAO, which reads the
 * annotations to bind each field to its column and column type. The class holds a device's name,
 * IP, challenge value, template number, contact and two timestamps, and only stores and returns
 * them through getters and setters without checking any value. It implements Serializable, so
 * instances can be written out and read back as a whole.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("scep_device")
@Comment("SCEP设备信息表")
public class ScepDeviceDO implements Serializable {
    /**
     * Fixed serialization version, so objects serialized earlier stay readable as long as this
     * number is not changed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key held as a primitive long, so an object that has not been saved yet reports id 0
     * rather than null.
     */
    @Id
    @Column("id")
    @Comment("主键")
    private long id;

    /**
     * The string columns are all declared VARCHAR with no length given, so the column size is left
     * to Nutz and the database defaults.
     */
    @Column("scep_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("设备名称")
    private String scepName;

    @Column("scep_ip")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("系统IP")
    private String scepIp;

    @Column("scep_challenge")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("挑战值")
    private String scepChallenge;

    @Column("temp_no")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("关联模板编号")
    private String tempNo;

    @Column("scep_contact")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("联系方式")
    private String scepContact;

    /**
     * Neither timestamp is filled in here; callers must set gmtCreate and gmtUpdate before saving,
     * or they are stored as null.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    @Column("gmt_update")
    @ColDefine(type = ColType.DATETIME)
    @Comment("更新时间")
    private Date gmtUpdate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getScepName() {
        return scepName;
    }

    public void setScepName(String scepName) {
        this.scepName = scepName;
    }

    public String getScepIp() {
        return scepIp;
    }

    public void setScepIp(String scepIp) {
        this.scepIp = scepIp;
    }

    public String getScepChallenge() {
        return scepChallenge;
    }

    public void setScepChallenge(String scepChallenge) {
        this.scepChallenge = scepChallenge;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getScepContact() {
        return scepContact;
    }

    public void setScepContact(String scepContact) {
        this.scepContact = scepContact;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(Date gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    @Override
    public String toString() {
        // Prints every field, wrapping the string fields in single quotes; a null field prints as
        // the text null.
        return "ScepDeviceDO{" +
                "id=" + id +
                ", scepName='" + scepName + '\'' +
                ", scepIp='" + scepIp + '\'' +
                ", scepChallenge='" + scepChallenge + '\'' +
                ", tempNo='" + tempNo + '\'' +
                ", scepContact='" + scepContact + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", gmtUpdate=" + gmtUpdate +
                '}';
    }
}
