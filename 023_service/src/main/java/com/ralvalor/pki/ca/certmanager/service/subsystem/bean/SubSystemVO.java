/*
 * Carries the subject, serial, application type and status filters plus paging values for a
 * subsystem list query. It stores them without checks.
 */
package com.ralvalor.pki.ca.certmanager.service.subsystem.bean;

import java.io.Serializable;

/**
 * 子系统列表查询条件
 */
public class SubSystemVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Spelled certDn, while the row bean SubSystemListVO uses certDN, so tools that match
     * properties by name treat them as different fields.
     */
    private String certDn; // 证书主题
    private String sn; // 证书序列号
    private Integer deviceType; // 应用类型
    private Integer status; // 应用状态
    /**
     * Primitive, so unset paging values are 0 rather than null.
     */
    private int pageNo; // 第几页
    private int pageSize; // 每页多少条

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
