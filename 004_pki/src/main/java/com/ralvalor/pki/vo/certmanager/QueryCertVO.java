/*
 * Certificate list filter with optional user name, serial, user type, status and identity number,
 * plus paging. Unlike the admin query, pageNo and pageSize have no defaults and carry @NotNull, so
 * a request without them fails validation.
 */
package com.ralvalor.pki.vo.certmanager;

import javax.validation.constraints.NotNull;

/**
 * 证书列表查询条件
 */
public class QueryCertVO {

    /** 用户名称 */
    private String userName;

    /** 证书序列号 */
    private String sn;

    /** 用户类型，1-个人用户；2-设备用户 */
    private Integer type;

    /** 证书状态 */
    private Integer status;

    /** 证件号码或设备标识 */
    private String identityNo;

    /** 页码 */
    @NotNull
    private Integer pageNo;

    /** 分页大小 */
    @NotNull
    private Integer pageSize;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Per the field comment, 1 means a personal user and 2 a device user; nothing here restricts
     * other values.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
