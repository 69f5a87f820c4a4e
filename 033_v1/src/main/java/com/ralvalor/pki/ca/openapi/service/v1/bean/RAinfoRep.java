/*
 * Serializable bean that describes the calling RA: its key, name, server IP and base DN. All
 * fields start null, and no setter checks its input, so the IP and DN are kept exactly as
 * supplied.
 */
package com.ralvalor.pki.ca.openapi.service.v1.bean;

import java.io.Serializable;

/**
 * 调用接口的RA信息
 */
public class RAinfoRep implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id; // 主键
    private String name; // RA名称
    private String ip; // RA服务器IP
    private String raBaseDn; // RA基DN

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
}
