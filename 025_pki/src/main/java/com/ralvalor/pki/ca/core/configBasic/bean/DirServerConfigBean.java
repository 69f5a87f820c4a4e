/*
 * Holds four directory service addresses as plain strings: the master and slave directory URLs, a
 * local HTTP publishing location and an externally reachable HTTP address. Nothing here validates
 * or normalizes them, and each getter returns exactly what was set, or null.
 */
package com.ralvalor.pki.ca.core.configBasic.bean;

import java.io.Serializable;

/**
 * 目录服务配置信息
 */
public class DirServerConfigBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String masterURL; // 主目录服务地址
    private String slaveURL; // 从目录服务地址
    private String localURL; // 本地HTTP发布目录
    private String extranetHttpURL; // 外网HTTP访问地址

    public String getMasterURL() {
        return masterURL;
    }

    public void setMasterURL(String masterURL) {
        this.masterURL = masterURL;
    }

    public String getSlaveURL() {
        return slaveURL;
    }

    public void setSlaveURL(String slaveURL) {
        this.slaveURL = slaveURL;
    }

    public String getLocalURL() {
        return localURL;
    }

    public void setLocalURL(String localURL) {
        this.localURL = localURL;
    }

    public String getExtranetHttpURL() {
        return extranetHttpURL;
    }

    public void setExtranetHttpURL(String extranetHttpURL) {
        this.extranetHttpURL = extranetHttpURL;
    }
}
