/*
 * Holds the detail view of one RA: the list-row fields plus the RA entity DN and creation time,
 * both as text. It is filled and read as a plain bean with no derived values.
 */
package com.ralvalor.pki.ca.certmanager.service.ra.bean;

import java.io.Serializable;

/**
 * RA详情
 */
public class RAinfoShowRep implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id; // 主键
    private String name; // RA名称
    private String ip; // RA服务器IP
    private String raBaseDn; // RA基DN
    private String desc; // 描述
    /**
     * Separate from raBaseDn; the two are stored independently, and nothing here relates one to
     * the other.
     */
    private String raDn; // RA实体DN
    /**
     * Kept as a String, so its format is fixed where the bean is filled, not here.
     */
    private String createTime; // 创建时间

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRaDn() {
        return raDn;
    }

    public void setRaDn(String raDn) {
        this.raDn = raDn;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
