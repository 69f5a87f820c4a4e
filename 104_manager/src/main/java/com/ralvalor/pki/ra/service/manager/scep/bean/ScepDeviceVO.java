/*
 * Carries one SCEP device record as mutable fields: name, IP address, challenge password, template
 * number, contact and two timestamps kept as text. Each field has a plain getter and setter with
 * no checks, and toString joins all eight into one line.
 */
package com.ralvalor.pki.ra.service.manager.scep.bean;

/**
 * With no declared constructor, every field starts null until a setter runs; the fields have
 * package access, so classes in this package can reach them directly.
 */
public class ScepDeviceVO {

    /**
     * id
     */
    Integer id;

    /**
     * SCEP设备名称
     */
    String scepName;

    /**
     * SCEP的IP地址
     */
    String scepIp;

    /**
     * SCEP密码
     */
    String scepChallenge;

    /**
     * 证书模板唯一编号
     */
    String tempNo;

    /**
     * scep联系人
     */
    String scepContact;

    /**
     * 创建时间
     */
    String gmtCreate;

    /**
     * 修改时间
     */
    String gmtUpdate;

    /**
     * id is an Integer, so this returns null for a record whose id was never set.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    /**
     * Both timestamps are stored and returned as given strings; nothing here parses or checks
     * their format.
     */
    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(String gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and id is not; a null field prints as null,
        // and the challenge appears as stored.
        return "ScepDeviceVO{" +
                "id=" + id +
                ", scepName='" + scepName + '\'' +
                ", scepIp='" + scepIp + '\'' +
                ", scepChallenge='" + scepChallenge + '\'' +
                ", tempNo='" + tempNo + '\'' +
                ", scepContact='" + scepContact + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", gmtUpdate='" + gmtUpdate + '\'' +
                '}';
    }
}
