/*
 * Maps one row of config_file for the nutz DAO: a file name paired with the whole file content
 * stored as one string, plus creation and modification timestamps. It has only plain getters and
 * setters, so this class enforces no rule on names or content.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 配置文件表：文件名和文件内容（如 config.json）
 */
@Table("config_file")
public class ConfigFileDO {

    @Id
    @Column("id")
    private Long id;

    @Column("file_name")
    private String fileName;

    /**
     * Holds the file body itself as text, not a path to a file, so a whole configuration document
     * sits in this one column.
     */
    @Column("file_value")
    private String fileValue;

    /**
     * Both timestamps are ordinary fields with setters; this class does not fill either one.
     */
    @Column("gmt_create")
    private Timestamp gmtCreate;

    @Column("gmt_modified")
    private Timestamp gmtModified;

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

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Timestamp getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Timestamp gmtModified) {
        this.gmtModified = gmtModified;
    }
}
