/*
 * Maps the device_key table, which keeps a shared key and its key id for each device number,
 * together with creation and update timestamps. The no-argument constructor serves Nutz when it
 * builds objects from rows. The three-argument constructor sets only the device and key fields,
 * and the five-argument one also sets both timestamps. The column definitions mark every field
 * except id as not null, yet the three-argument constructor leaves gmtCreate and gmtUpdate null.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("device_key")
public class DeviceKeyDO {

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * The device number column is declared as VARCHAR of width 32 and not null. This class itself
     * does no length or null check.
     */
    @Column(value = "device_no")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("设备编号")
    private String deviceNo;

    /**
     * The key id column is fixed-width CHAR(16). Nothing in this class checks the length of the
     * string it is given.
     */
    @Column(value = "shared_key_id")
    @ColDefine(type = ColType.CHAR, width = 16, notNull = true)
    @Comment("共享密钥id")
    private String sharedKeyId;

    /**
     * The shared key is held as a plain string in a fixed-width CHAR(32) column and is stored
     * exactly as passed in.
     */
    @Column(value = "shared_key")
    @ColDefine(type = ColType.CHAR, width = 32, notNull = true)
    @Comment("共享密钥")
    private String sharedKey;

    /**
     * Timestamps here use java.sql.Timestamp, whereas the customer tables use java.util.Date.
     */
    @Column(value = "gmt_create")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    @Column(value = "gmt_update")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("更新时间")
    private Timestamp gmtUpdate;

    /**
     * Nutz creates an entity through this no-argument constructor before filling it from a row.
     */
    public DeviceKeyDO() {
    }

    /**
     * Sets only the three key fields. The id and both timestamps stay null until they are assigned
     * elsewhere.
     */
    public DeviceKeyDO(String deviceNo, String sharedKeyId, String sharedKey) {
        this.deviceNo = deviceNo;
        this.sharedKeyId = sharedKeyId;
        this.sharedKey = sharedKey;
    }

    /**
     * Delegates to the three-argument constructor, so the key fields are assigned in one place and
     * only the timestamps are added here.
     */
    public DeviceKeyDO(String deviceNo, String sharedKeyId, String sharedKey, Timestamp gmtCreate, Timestamp gmtUpdate) {
        this(deviceNo, sharedKeyId, sharedKey);
        this.gmtCreate = gmtCreate;
        this.gmtUpdate = gmtUpdate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getSharedKeyId() {
        return sharedKeyId;
    }

    public void setSharedKeyId(String sharedKeyId) {
        this.sharedKeyId = sharedKeyId;
    }

    public String getSharedKey() {
        return sharedKey;
    }

    public void setSharedKey(String sharedKey) {
        this.sharedKey = sharedKey;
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
