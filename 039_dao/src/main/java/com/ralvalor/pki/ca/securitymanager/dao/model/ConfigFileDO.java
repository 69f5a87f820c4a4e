/*
 * Nutz entity for the config_file table; each row stores the whole text of one named configuration
 * file in a TEXT column, with creation and modification times. The nested ConfigFileEnum gives the
 * file name strings used to pick a row.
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
 * 配置文件（如config.json）内容，保存在数据库中
 */
@Table("config_file")
@Comment("配置文件")
public class ConfigFileDO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * Limited to 64 characters by the column definition; lookups match on this text, such as the
     * name from ConfigFileEnum.
     */
    @Column("file_name")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    @Comment("配置文件名")
    private String fileName;

    /**
     * The complete file content as one string; any parsing is left to the code that reads it.
     */
    @Column("file_value")
    @ColDefine(type = ColType.TEXT)
    @Comment("配置文件内容")
    private String fileValue;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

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

    public String getFileValue() {
        return fileValue;
    }

    public void setFileValue(String fileValue) {
        this.fileValue = fileValue;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    /** 配置文件名 */
    public enum ConfigFileEnum {
        /**
         * The one constant declared; getFileName returns the text to store or match in file_name.
         */
        CONFIG_JSON("config.json");

        private String fileName;

        ConfigFileEnum(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }
    }

}
