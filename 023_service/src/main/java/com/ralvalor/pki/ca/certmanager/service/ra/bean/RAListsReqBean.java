/*
 * Carries an RA-name filter and paging values for an RA list request.
 */
package com.ralvalor.pki.ca.certmanager.service.ra.bean;

import java.io.Serializable;

/**
 * RA列表查询请求
 */
public class RAListsReqBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name; // RA名称
    /**
     * Unlike most query beans here, paging uses boxed Integer. A missing page number or size
     * therefore arrives as null, and unboxing it without a check throws NullPointerException.
     */
    private Integer pageNo; // 第几页
    private Integer pageSize; // 每页多少条

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
