/*
 * Collects the CA id, subject and status filters plus paging values for a subordinate CA
 * certificate search.
 */
package com.ralvalor.pki.ca.certmanager.service.subca.bean;

import java.io.Serializable;

/**
 * 下级CA证书查询条件
 */
public class SubCaCertQueryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The boxed filters may be null. The primitive paging fields below default to 0 and are not
     * range-checked here, so a page size of 0 or less passes through.
     */
    private Long caId; // CA标识
    private String certDn; // 证书主题
    private Integer status; // 证书状态
    private int pageNo; // 第几页
    private int pageSize; // 每页多少条

    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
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
