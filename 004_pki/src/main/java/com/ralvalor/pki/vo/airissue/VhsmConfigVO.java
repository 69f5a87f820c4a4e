/*
 * Input for VhsmServerConfigServiceImpl.saveConfig, which copies its properties by name into the
 * stored entity. A null id makes saveConfig create a record, a non-null id must name an existing
 * one. name, ip and port are required under bean validation.
 */
package com.ralvalor.pki.vo.airissue;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

/**
 * VHSM服务器配置
 */
public class VhsmConfigVO {

    /** 配置ID */
    private Long id;

    /** 配置名称 */
    @NotBlank
    private String name;

    /** 服务器地址 */
    @NotBlank
    private String ip;

    /** 服务器端口 */
    @NotNull
    private Integer port;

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

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
