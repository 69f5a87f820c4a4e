/*
 * Nutz entity for the license table; one row per uploaded license file. A row holds the file name
 * and hash, the validity window, the certificate limit, the bound device serial, a current flag
 * and the upload time. It has no modification time column, unlike the other tables here.
 * IsCurrentEnum gives the values of the current flag.
 */
package com.ralvalor.pki.ca.securitymanager.dao.model;

import java.io.Serializable;
import java.util.Date;
import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 许可文件信息
 */
@Table("license")
@Comment("许可文件")
public class LicenseDO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    @Column("file_name")
    @ColDefine(type = ColType.VARCHAR, width = 128)
    @Comment("许可文件名")
    private String fileName;

    /**
     * Limited to 64 characters, so any hash text longer than that does not fit the column.
     */
    @Column("file_hash")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    @Comment("许可文件HASH")
    private String fileHash;

    /**
     * beginTime and endTime together give the window in which the license applies.
     */
    @Column("begin_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("许可生效时间")
    private Date beginTime;

    @Column("end_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("许可失效时间")
    private Date endTime;

    /**
     * The most certificates this license allows; the count already issued is not kept in this
     * table.
     */
    @Column("max_cert_count")
    @ColDefine(type = ColType.INT)
    @Comment("许可签发证书数量")
    private Integer maxCertCount;

    /**
     * Serial of the device the license is bound to; LicenseVO carries it next to currentDeviceSn
     * so the two can be compared.
     */
    @Column("device_sn")
    @ColDefine(type = ColType.VARCHAR, width = 128)
    @Comment("设备序列号")
    private String deviceSn;

    /**
     * Uses 1 for yes and 2 for no, unlike LicenseVO.IsNeedLicense, which uses 0 and 1, so the two
     * sets of values must not be mixed.
     */
    @Column("is_current")
    @ColDefine(type = ColType.INT)
    @Comment("是否当前许可，1-是；2-否")
    private Integer isCurrent;

    /**
     * Upload time of the row; no modification time is kept.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getMaxCertCount() {
        return maxCertCount;
    }

    public void setMaxCertCount(Integer maxCertCount) {
        this.maxCertCount = maxCertCount;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public Integer getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(Integer isCurrent) {
        this.isCurrent = isCurrent;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /** 是否当前许可，1-是；2-否 */
    public enum IsCurrentEnum {
        /**
         * YES is 1 and NO is 2, the values stored in is_current.
         */
        YES(1), NO(2);

        private int value;

        IsCurrentEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
