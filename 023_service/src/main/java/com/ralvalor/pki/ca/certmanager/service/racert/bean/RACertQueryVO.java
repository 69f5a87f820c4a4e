/*
 * Holds the filters and paging values for searching RA certificates, with no checks of its own.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import java.io.Serializable;

/**
 * RA证书查询条件
 */
public class RACertQueryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name; // RA名称
    /**
     * Spelled certDN with a capital N, so its accessors are getCertDN and setCertDN, unlike certDn
     * in most sibling beans. Property-name mapping such as JSON binding must use this exact
     * spelling.
     */
    private String certDN; // 证书主题
    private Integer certType; // 证书类型
    private Integer status; // 证书状态
    /**
     * Primitive, so an unset page number or size is 0, not null.
     */
    private int pageNo; // 第几页
    private int pageSize; // 每页多少条

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCertDN() {
        return certDN;
    }

    public void setCertDN(String certDN) {
        this.certDN = certDN;
    }

    public Integer getCertType() {
        return certType;
    }

    public void setCertType(Integer certType) {
        this.certType = certType;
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
