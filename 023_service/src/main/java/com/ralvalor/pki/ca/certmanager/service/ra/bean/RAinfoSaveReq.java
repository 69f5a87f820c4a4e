/*
 * Carries the fields for creating an RA. Unlike RAinfoUpdateReq, it has no id field.
 */
package com.ralvalor.pki.ca.certmanager.service.ra.bean;

import java.io.Serializable;

/**
 * 新增RA请求
 */
public class RAinfoSaveReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name; // RA名称
    /**
     * Plain String with no format check, so an IPv4 address, an IPv6 address or any other text is
     * stored as given.
     */
    private String ip; // RA服务器IP
    /**
     * Not validated as a distinguished name here either.
     */
    private String raBaseDn; // RA基DN
    private String desc; // 描述

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getRaBaseDn() {
        return raBaseDn;
    }

    public void setRaBaseDn(String raBaseDn) {
        this.raBaseDn = raBaseDn;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
