/*
 * Holds the filters and paging values for a user certificate query, with status kept non-null by
 * falling back to a shared default.
 */
package com.ralvalor.pki.ca.certmanager.service.usercert.bean;

import java.io.Serializable;

/**
 * 查询用户证书VO
 */
public class UserCertQueryVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String raName;
    private String certDn;
    private String sn;
    /**
     * The static default is set when the class loads, before any instance exists, so a new query
     * starts with status 1 despite the declaration order.
     */
    private Integer status = DEFAULT_CERT_STATUS;
    /**
     * This is not final, so assigning it changes the starting status of later instances and the
     * value used when null is passed to setStatus.
     */
    public static int DEFAULT_CERT_STATUS = 1;
    private int pageNo;
    private int pageSize;

    public String getRaName() {
        return raName;
    }

    public void setRaName(String raName) {
        this.raName = raName;
    }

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

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = (status == null ? DEFAULT_CERT_STATUS : status);
    }
}
