/*
 * Serializable value object for one stored configuration entry: its file name, JSON content, and
 * creation and modification times. It has plain getters and setters and does no checks.
 */
package com.ralvalor.pki.ca.core.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 配置文件信息（config_file表中的一条配置，与ConfigFileDO属性一致）
 */
public class ConfigFileVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id; // 主键
    private String fileName; // 配置文件名
    private String fileValue; // 配置内容（JSON）
    private Date gmtCreate; // 创建时间
    private Date gmtModified; // 修改时间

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

    /**
     * The Date setters keep the passed object itself, not a copy, so later changes to that Date
     * show here too.
     */
    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }
}
